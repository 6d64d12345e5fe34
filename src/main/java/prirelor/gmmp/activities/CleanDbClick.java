package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Removes the tracks whose files are gone from the library.
 */
public class CleanDbClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public CleanDbClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startDeleteDeadScan();
        return true;
    }
}
