package prirelor.gmmp.ui.controller;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.activities.MainActivity;

/**
 * Builds and runs the main screen's views for MainActivity, which passes its lifecycle, menu and
 * key events on to it.
 */
public interface UIController extends SharedPreferences.OnSharedPreferenceChangeListener {
    void init(MainActivity mainActivity, Bundle savedInstanceState);

    void teardown();

    void registerBus();

    void unregisterBus();

    void syncDrawerState();

    void onPrepareMenu(Menu menu);

    void restoreState(Bundle icicle);

    void saveState(Bundle icicle);

    boolean createOptionsMenu(MenuInflater menuInflater, Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onKeyEvent(int keyCode, KeyEvent event);

    void onConfigChanged(Configuration newConfig);

    void showNextFragment();
}
