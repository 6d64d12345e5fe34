/*
 * Hosts the older main screen and forwards its lifecycle, menu, key and configuration events to a
 * drawer UIController. Start and stop go to an ActivityLifecycleHelper. The controller is created
 * in onCreate and registered as a shared-preference listener. It listens on its bus only between
 * resume and pause, and it is torn down in onDestroy before the helper is released. Each forward
 * checks the controller for null because onDestroy clears it.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.ui.controller.DrawerUIController;
import prirelor.gmmp.ui.controller.ThemePreviewController;
import prirelor.gmmp.ui.controller.UIController;

/**
 * The older main screen: a drawer of pages and the now playing panel, built by its UIController,
 * with the playback service bound while the screen is started.
 */
public class MainActivity extends BaseActivity implements LifecycleHost {
    protected UIController uiController;
    private ActivityLifecycleHelper lifecycleHelper;
    /**
     * Starts true, so the folder browser begins at its list of start folders until the screen is
     * told otherwise.
     */
    private boolean browserRoot = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper takes this screen as its LifecycleHost. It must exist before onStart, which
        // calls start on it.
        lifecycleHelper = new ActivityLifecycleHelper(this);

        uiController = new DrawerUIController();
        uiController.init(this, savedInstanceState);
        // restoreState is called only after init and only when there is saved state, such as after
        // a rotation or a process restore.
        if (savedInstanceState != null) {
            uiController.restoreState(savedInstanceState);
        }

        // The same controller instance is removed in onDestroy. Registering one instance and
        // unregistering another would leave the first attached.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(uiController);
    }

    @Override
    protected boolean isNavigationDrawerEnabled() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (uiController != null) {
            // onPostCreate runs after state is restored, so the drawer toggle is synced with the
            // restored drawer state.
            uiController.syncDrawerState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uiController != null) {
            // Bus events reach the controller only while the screen is in the foreground; onPause
            // unsubscribes before super.onPause.
            uiController.registerBus();
        }
    }

    @Override
    protected void onPause() {
        if (uiController != null) {
            uiController.unregisterBus();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stopping the helper before super.onStop mirrors starting it after super.onStart.
        lifecycleHelper.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (uiController != null) {
            // Unregister before teardown and nulling, so the preference store keeps no listener
            // pointing to a torn-down controller.
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(uiController);
            uiController.teardown();
            uiController = null;
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uiController != null) {
            uiController.saveState(outState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no controller this returns false, and then no options menu is shown.
        return uiController != null && uiController.createOptionsMenu(getMenuInflater(), menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (uiController != null) {
            uiController.onPrepareMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller sees each item first. Unhandled items fall to BaseActivity, which sends
        // home to navigateUpTo; that is overridden here, so home leaves the screen open.
        if (uiController != null && uiController.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller handles are consumed; all others get the default handling, such as
        // back.
        if (uiController != null && uiController.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (uiController != null) {
            uiController.onConfigChanged(newConfig);
        }
    }

    /**
     * The main screen stays open: up does not close it.
     */
    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // Returning false reports that no up navigation took place, and finish is not called.
        return false;
    }

    @Override
    public ActivityLifecycleHelper getLifecycleHelper() {
        return lifecycleHelper;
    }

    public ThemePreviewController createPreviewController() {
        return new ThemePreviewController(this);
    }

    /**
     * Whether the folder browser shows its list of start folders (rather than a folder).
     */
    public boolean isBrowserRoot() {
        return browserRoot;
    }

    public void setBrowserRoot(boolean browserRoot) {
        this.browserRoot = browserRoot;
    }

    /**
     * Stops the playback service and closes the screen.
     */
    public void exitApplication() {
        // stopService asks the playback service to stop; finish then closes this screen.
        stopService(new Intent(getApplicationContext(), MusicService.class));
        finish();
    }
}
