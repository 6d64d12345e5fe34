/*
 * Shows the pref_restart_playback message as a toast and then accepts the change. Returning true
 * lets the preference store the new value.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;
import android.widget.Toast;
import prirelor.gmmp.R;

/**
 * A new DSP quality applies from the next track on.
 */
public class DspQualityChange implements Preference.OnPreferenceChangeListener {
    private final PrefsActivity activity;

    public DspQualityChange(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Toast.makeText(activity, R.string.pref_restart_playback, Toast.LENGTH_SHORT).show();
        return true;
    }
}
