/*
 * Starts a background restore of play counts and ratings when the preference is clicked, and gives
 * the user no feedback.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;
import prirelor.gmmp.data.backup.TrackStatBackup;

/**
 * Restores the play counts and ratings from their backup, in the background.
 */
public class RestoreStatsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public RestoreStatsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The thread holds only the application context, so it does not keep the settings screen
        // alive while it runs.
        final android.content.Context context = activity.getApplicationContext();
        new Thread(() -> TrackStatBackup.restore(context)).start();
        return true;
    }
}
