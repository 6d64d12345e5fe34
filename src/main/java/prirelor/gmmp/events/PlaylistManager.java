package prirelor.gmmp.events;

import android.app.Activity;
import android.content.Intent;

import prirelor.gmmp.activities.SaveToPlaylistActivity;
import prirelor.gmmp.core.ITrack;

import java.util.ArrayList;

/**
 * "Add to playlist" of the library: keeps the tracks and opens the playlist picker, which
 * appends them to the playlist chosen (takePending).
 */
public final class PlaylistManager {
    /** Extra of the picker: it was opened to add the pending tracks. */
    public static final String EXTRA_ADD_PENDING = "add_pending_tracks";

    private static ArrayList<ITrack> pending;

    private PlaylistManager() {
    }

    public static synchronized void addToPlaylist(Activity activity, ArrayList<? extends ITrack> tracks) {
        if (activity == null || tracks == null || tracks.isEmpty()) {
            return;
        }
        pending = new ArrayList<>(tracks);
        Intent intent = new Intent(activity.getApplicationContext(), SaveToPlaylistActivity.class);
        intent.putExtra("add_to_playlist_mode", true);
        intent.putExtra(EXTRA_ADD_PENDING, true);
        activity.startActivity(intent);
    }

    /**
     * The tracks waiting to be added (null when none); they are handed over once.
     */
    public static synchronized ArrayList<ITrack> takePending() {
        ArrayList<ITrack> tracks = pending;
        pending = null;
        return tracks;
    }
}
