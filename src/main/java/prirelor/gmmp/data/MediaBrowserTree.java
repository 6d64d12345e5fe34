/*
 * Builds the browse tree handed to media browser clients: getRoot returns the fixed root id, and
 * loadChildren lists the service's queue under it, each item's media id being its queue position
 * as text.
 */
package prirelor.gmmp.data;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.PlayQueue;
import prirelor.gmmp.data.model.MediaTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * What the playback service offers media browsers (cars, watches): its root holds the play queue,
 * each entry playable by its queue position.
 */
public class MediaBrowserTree {
    public static final String ROOT = "gmmp.root";

    private MediaBrowserTree() {
    }

    public static MediaBrowserServiceCompat.BrowserRoot getRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root with no extras; the package, uid and hints are not
        // checked.
        return new MediaBrowserServiceCompat.BrowserRoot(ROOT, null);
    }

    public static void loadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result,
                                    MusicService service) {
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        PlayQueue queue = service.getQueue();
        // Any parent id other than the root, or a missing queue, still gets a result, just an
        // empty list.
        if (ROOT.equals(parentId) && queue != null) {
            for (int i = 0; i < queue.size(); i++) {
                MediaTrack track = queue.getTrack(i);
                // Null entries are skipped but positions are kept, so ids can have gaps, for
                // example 0 and 2 with 1 missing.
                if (track == null) {
                    continue;
                }
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(String.valueOf(i))
                        .setTitle(track.getTitle())
                        .setSubtitle(track.getArtist())
                        .build();
                items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(items);
    }
}
