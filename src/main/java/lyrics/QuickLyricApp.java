/*
 * Opens QuickLyric through its getLyrics intent action, with a TAGS string-array extra that holds
 * the artist first and the track name second. The app has no position support, so openAtPosition
 * simply opens the track. checkInstalled caches the package check in installed, which isInstalled
 * and the toString label read; before the first check it is false.
 */
package lyrics;

import android.content.Context;
import android.content.Intent;

import app.util.DeviceUtilKt;
import app.tags.AudioTag;
import app.ui.base.PresenterActivity;

public final class QuickLyricApp implements LyricsApp {
    public boolean installed;

    @Override
    public void openAtPosition(PresenterActivity activity, AudioTag tag, double position) {
        // The position is dropped; QuickLyric is only asked for the track's lyrics.
        openTrack(activity, tag);
    }

    @Override
    public void install(PresenterActivity activity) {
        DeviceUtilKt.openStoreListing(activity, "com.geecko.QuickLyric");
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }

    @Override
    public void openTrack(PresenterActivity activity, AudioTag tag) {
        Intent intent = new Intent("com.geecko.QuickLyric.getLyrics");
        String[] values = {tag.getArtist(), tag.getTrackName()};
        intent = intent.putExtra("TAGS", values);
        activity.startActivity(intent);
    }

    @Override
    public boolean checkInstalled(Context context) {
        installed = DeviceUtilKt.isPackageInstalled(context, "com.geecko.QuickLyric");
        return isInstalled();
    }

    @Override
    public String getName() {
        return "QuickLyric";
    }

    @Override
    public String toString() {
        return LyricsApp.LyricsAppLabels.describe(this);
    }
}
