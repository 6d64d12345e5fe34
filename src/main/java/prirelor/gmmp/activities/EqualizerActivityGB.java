/*
 * Hosts an EqualizerFragment in the fragment_slot container and acts as its EqualizerHost, handing
 * it an EqualizerController that the activity creates from the application context. The controller
 * runs only between onStart and onStop. On a fresh start the fragment is created with the intent's
 * extras as arguments; after recreation the restored fragment is looked up instead. The options
 * menu, menu item selections and key presses are all forwarded to the fragment.
 */
package prirelor.gmmp.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import prirelor.gmmp.R;
import prirelor.gmmp.core.EqualizerController;
import prirelor.gmmp.core.EqualizerHost;
import prirelor.gmmp.fragments.EqualizerFragment;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;

public class EqualizerActivityGB extends AppCompatActivity implements EqualizerHost {
    private EqualizerController equalizerController;
    private EqualizerFragment equalizerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any fragment is added, so getEqualizerController returns a non-null
        // controller from then on.
        equalizerController = new EqualizerController(getApplicationContext());

        getWindow().setFormat(PixelFormat.RGBA_8888);

        ActivityHooks.getInstance().register(this);

        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_equalizer, null, false));

        // A recreated activity keeps the fragment the fragment manager restored.
        if (savedInstanceState != null) {
            equalizerFragment = (EqualizerFragment) getSupportFragmentManager().findFragmentById(LayoutInflaterHelper.getResourceId(R.id.fragment_slot));
            return;
        }

        // The intent's extras become the fragment's arguments.
        equalizerFragment = new EqualizerFragment();
        equalizerFragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace clears whatever already sits in the slot.
        transaction.replace(LayoutInflaterHelper.getResourceId(R.id.fragment_slot), equalizerFragment);

        transaction.commit();
    }

    @Override
    public EqualizerController getEqualizerController() {
        return equalizerController;
    }

    @Override
    protected void onStart() {
        super.onStart();
        equalizerController.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        equalizerController.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        equalizerFragment = null;

        ActivityHooks.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retval = false;

        // The field is null after onDestroy, or when no fragment was found after restore;
        // returning false then shows no menu.
        if (equalizerFragment != null) {
            equalizerFragment.onCreateOptionsMenu(menu, getMenuInflater());
            retval = true;
        }

        return retval;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code, not only back, is passed to the fragment; the event still reaches super,
        // so default key handling continues afterwards.
        equalizerFragment.handleBackKey(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's result is returned as is; super is never consulted.
        return equalizerFragment.onOptionsItemSelected(item);
    }
}
