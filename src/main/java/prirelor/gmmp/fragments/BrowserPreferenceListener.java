package prirelor.gmmp.fragments;

import android.content.SharedPreferences;

/**
 * A change of the browser's settings lists the folder again; a change of the folders it starts
 * with lists those again.
 */
class BrowserPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final BrowserFragment fragment;

    BrowserPreferenceListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key == null || fragment.presenter == null || fragment.getView() == null) {
            return;
        }
        if (key.startsWith("browser_")) {
            fragment.presenter.reload();
        } else if (key.equals("file_scan_folders_string")) {
            fragment.presenter.reloadRoot();
        }
    }
}
