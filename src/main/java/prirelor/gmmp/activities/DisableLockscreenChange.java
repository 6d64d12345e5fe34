package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Keeps the choice to hide the system lock screen behind the player's.
 */
public class DisableLockscreenChange implements Preference.OnPreferenceChangeListener {
    private final PrefsActivity activity;

    public DisableLockscreenChange(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        return true;
    }
}
