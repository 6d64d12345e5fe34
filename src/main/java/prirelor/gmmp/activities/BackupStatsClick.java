package prirelor.gmmp.activities;

import android.preference.Preference;
import prirelor.gmmp.data.backup.TrackStatBackup;

/**
 * Backs the play counts and ratings up to the storage, in the background.
 */
public class BackupStatsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public BackupStatsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final android.content.Context context = activity.getApplicationContext();
        new Thread(() -> TrackStatBackup.backup(context)).start();
        return true;
    }
}
