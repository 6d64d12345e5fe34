/*
 * Handles a tap on a settings entry by starting the album art download through the settings
 * activity, and reports the click as handled.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Starts looking for the art of every album.
 */
public class AlbumArtServiceClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public AlbumArtServiceClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startAlbumArtDownload();
        return true;
    }
}
