/*
 * Restores the saved settings from the local backup when the preference is clicked, and reports
 * the outcome in a short toast.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;
import android.widget.Toast;
import prirelor.gmmp.R;
import prirelor.gmmp.data.backup.LocalBackup;

/**
 * Restores the settings from their backup.
 */
public class RestoreSettingsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public RestoreSettingsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // restore runs on the UI thread that delivers the click, and its boolean result picks the
        // "done" or the "error" message.
        boolean done = LocalBackup.restore(activity);
        Toast.makeText(activity, done ? R.string.done : R.string.error, Toast.LENGTH_SHORT).show();
        return true;
    }
}
