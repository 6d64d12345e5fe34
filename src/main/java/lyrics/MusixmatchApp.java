package lyrics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.DeviceUtilKt;
import app.helpers.ObservableUtils;
import app.tags.AudioTag;
import app.ui.base.PresenterActivity;

import java.util.Date;

public final class MusixmatchApp implements LyricsApp {
    public boolean installed;

    @Override
    public void openAtPosition(PresenterActivity activity, AudioTag tag, double position) {
        // Timestamp sent as start_time; the pattern ends in a literal Z rather than a zone offset.
        String isoDate = ObservableUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
        StringBuilder sb = new StringBuilder();
        // Track and artist are URI-encoded before they are appended. The double position
        // prints in Java form, e.g. 12.5 gives "position=12.5".
        sb.append("mxm://match/?q_track=").append(Uri.encode(tag.getTrackName()))
                .append("&q_artist=").append(Uri.encode(tag.getArtist()))
                .append("&position=").append(position)
                .append("&start_time=").append(isoDate);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sb.toString()));
        activity.startActivity(intent);
    }

    @Override
    public void install(PresenterActivity activity) {
        DeviceUtilKt.openStoreListing(activity, "com.musixmatch.android.lyrify");
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }

    @Override
    public void openTrack(PresenterActivity activity, AudioTag tag) {
        // Same URI that openAtPosition builds, but without position and start_time.
        String uri = "mxm://match/?q_track=" + Uri.encode(tag.getTrackName()) + "&q_artist=" + Uri.encode(tag.getArtist());
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        activity.startActivity(intent);
    }

    @Override
    public boolean checkInstalled(Context context) {
        // Cached here; isInstalled keeps returning this value until checkInstalled runs again.
        installed = DeviceUtilKt.isPackageInstalled(context, "com.musixmatch.android.lyrify");
        return isInstalled();
    }

    @Override
    public String getName() {
        return "Musixmatch";
    }

    @Override
    public String toString() {
        return LyricsApp.LyricsAppLabels.describe(this);
    }
}
