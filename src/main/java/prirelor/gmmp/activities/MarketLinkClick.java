/*
 * Opens the store page of the package given at construction through a market:details link. If no
 * installed app handles the link, an error toast is shown.
 */
package prirelor.gmmp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import prirelor.gmmp.R;

/**
 * Opens an app's page in the store.
 */
public class MarketLinkClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;
    private final String packageName;

    public MarketLinkClick(PrefsActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
