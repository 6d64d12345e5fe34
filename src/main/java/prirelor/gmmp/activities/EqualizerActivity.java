/*
 * Hosts the equalizer fragment and owns the ActivityLifecycleHelper that the fragment can reach
 * through the LifecycleHost method. The helper is started and stopped with the activity's
 * visibility. Key presses, the options menu and up navigation are all passed to the fragment,
 * which must exist for those calls.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.fragments.EqualizerFragment;

public class EqualizerActivity extends BaseActivity implements LifecycleHost
{
    private EqualizerFragment fragment;
    private ActivityLifecycleHelper controller;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        controller = new ActivityLifecycleHelper(getApplicationContext());

        setContentView(R.layout.activity_equalizer);

        // A recreated activity keeps the fragment the fragment manager restored.
        if (icicle != null)
        {
            fragment = (EqualizerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_slot);
            return;
        }

        fragment = new EqualizerFragment();
        // The fragment gets the launching intent's extras as its arguments.
        fragment.setArguments(getIntent().getExtras());

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        fragTransaction.replace(R.id.fragment_slot, fragment);
        fragTransaction.commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The controller runs only while the activity is visible, from onStart to onStop.
        controller.start();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        controller.stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        fragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The fragment sees each key code first; default key handling still runs afterwards.
        fragment.handleBackKey(keyCode);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ActivityLifecycleHelper getEqualizerController()
    {
        return controller;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Guarded because onDestroy clears the fragment reference.
        if (fragment != null)
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return fragment.onOptionsItemSelected(item);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent)
    {
        // The fragment gets a chance to deal with pending edits before the activity closes.
        fragment.checkUnsavedChanges();

        finish();

        return false;
    }
}
