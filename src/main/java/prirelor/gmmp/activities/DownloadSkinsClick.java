/*
 * Opens a store search for skin packages through a market: link when tapped. If no app on the
 * device handles that link, an error toast is shown instead.
 */
package prirelor.gmmp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;
import prirelor.gmmp.R;

/**
 * Opens the store's list of skins for the player.
 */
public class DownloadSkinsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public DownloadSkinsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app accepts the
            // market scheme, and the catch turns that into a toast instead of a crash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=prirelor.gmmp.skins")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
