package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Sends the library database by mail (after a waiting dialog).
 */
public class EmailDbClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public EmailDbClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showSendingDialog();
        return true;
    }
}
