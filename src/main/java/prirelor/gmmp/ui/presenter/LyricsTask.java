/*
 * Loads a track by its id, searches for lyrics by its title and artist, and fetches the lyrics of
 * the search result, all off the UI thread. On the UI thread it then either shows a not-found
 * toast or starts LyricsActivity with the lyrics, artist and track name as extras. A missing
 * activity or track ends the run without any message.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.LyricsActivity;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.LyricsResult;
import prirelor.gmmp.data.LyricsSearcher;
import prirelor.gmmp.data.model.MediaTrack;

/**
 * Looks up the lyrics of a library track (run under a progress dialog) and shows them in the
 * lyrics screen; when none are found it says so.
 */
class LyricsTask implements Runnable {
    private final LibraryPresenter presenter;
    private final long trackId;

    LyricsTask(LibraryPresenter presenter, long trackId) {
        this.presenter = presenter;
        this.trackId = trackId;
    }

    @Override
    public void run() {
        final Activity activity = presenter.getActivity();
        if (activity == null) {
            return;
        }
        final MediaTrack track = DataManager.getInstance().getMediaQuery().getTrack(activity, trackId);
        if (track == null) {
            return;
        }
        LyricsSearcher searcher = LyricsSearcher.getInstance();
        // The search result goes straight into fetchLyrics; a null result and null lyrics both
        // lead to the not-found toast.
        LyricsResult result = searcher.fetchLyrics(activity, searcher.search(activity, track.getTitle(), track.getArtist()));
        final String lyrics = result != null ? result.lyrics : null;
        activity.runOnUiThread(() -> {
            if (lyrics == null) {
                Toast.makeText(activity, R.string.lyrics_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, LyricsActivity.class);
            // The lyrics screen receives its data under the keys lyrics, artist and trackname.
            intent.putExtra("lyrics", lyrics);
            intent.putExtra("artist", track.getArtist());
            intent.putExtra("trackname", track.getTitle());
            activity.startActivity(intent);
        });
    }
}
