/*
 * Runs a local settings backup when the preference is tapped and reports the result in a short
 * toast. The backup runs on the calling thread, so the toast appears only after it returns.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;
import android.widget.Toast;
import prirelor.gmmp.R;
import prirelor.gmmp.data.backup.LocalBackup;

/**
 * Backs the settings up to the storage.
 */
public class BackupSettingsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public BackupSettingsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean done = LocalBackup.backup(activity);
        Toast.makeText(activity, done ? R.string.done : R.string.error, Toast.LENGTH_SHORT).show();
        // Returning true marks the click as handled.
        return true;
    }
}
