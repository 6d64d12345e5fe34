package prirelor.gmmp.loaders;

import android.net.Uri;

/**
 * The address track lists watch: the scanner notifies it when tracks were added or removed.
 */
public class TrackCursorLoader {
    public static final Uri CONTENT_URI = Uri.parse("content://prirelor.gmmp.library/tracks");

    private TrackCursorLoader() {
    }
}
