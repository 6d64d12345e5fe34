/*
 * Asks the settings screen to show its library statistics when the preference is tapped. Returning
 * true marks the click as handled.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Shows how much the library holds.
 */
public class DbStatsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public DbStatsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDbStats();
        return true;
    }
}
