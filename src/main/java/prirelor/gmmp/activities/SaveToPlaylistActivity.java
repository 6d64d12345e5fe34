/*
 * Hosts a PlaylistFragment as the save-to-playlist screen and passes options-menu creation and
 * item selection straight to it. As the EqualizerHost, it hands out an EqualizerController that is
 * bound in onStart and unbound in onStop, so the controller is connected only while the activity
 * is started. The theme is applied in onCreate and released in onDestroy.
 */
package prirelor.gmmp.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import prirelor.gmmp.R;
import prirelor.gmmp.core.EqualizerController;
import prirelor.gmmp.core.EqualizerHost;
import prirelor.gmmp.fragment.PlaylistFragment;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;

/**
 * Hosts the save to playlist screen
 *
 */
public class SaveToPlaylistActivity extends FragmentActivity implements EqualizerHost
{
    private EqualizerController serviceBinder;
    PlaylistFragment playlistFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before the fragment transaction and never reassigned, so getEqualizerController
        // already has a value when the fragment asks for it.
        serviceBinder = new EqualizerController(getApplicationContext());
        getWindow().setFormat(PixelFormat.RGBA_8888);
        ActivityHooks.getInstance().applyTheme(this);
        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_save_playlist, null, false));

        playlistFragment = new PlaylistFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = playlistFragment;
        // The container id goes through LayoutInflaterHelper.resolveId, the same helper that
        // inflated the layout.
        fragmentTransaction.replace(LayoutInflaterHelper.resolveId(R.id.fragment_slot), fragment);
        fragmentTransaction.commit();
    }

    @Override
    public EqualizerController getEqualizerController()
    {
        return serviceBinder;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        serviceBinder.bind();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        serviceBinder.unbind();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        playlistFragment = null;
        ActivityHooks.getInstance().releaseTheme(this);
    }

    // Overrides
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Always returns true, so the menu is shown with whatever the fragment added.
        playlistFragment.onCreateOptionsMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns the fragment's answer as is; the activity handles no menu items itself.
        return playlistFragment.onOptionsItemSelected(item);
    }
}
