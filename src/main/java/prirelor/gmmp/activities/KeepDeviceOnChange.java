/*
 * Accepts every change to the keep-awake setting without further work. Returning true lets the
 * preference store the new value.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Keeps the choice to keep the device awake.
 */
public class KeepDeviceOnChange implements Preference.OnPreferenceChangeListener {
    private final PrefsActivity activity;

    public KeepDeviceOnChange(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        return true;
    }
}
