/*
 * Runs MediaTrack.load on a background thread, then on the UI thread writes the title (numbered by
 * the row's position), the artist and the formatted duration into the row's
 * PlaylistFileAdapter.ViewHolder. The row may have been reused for another track in the meantime,
 * so the holder is checked before anything is written.
 */
package prirelor.gmmp.adapters;

import android.os.AsyncTask;
import android.view.View;

import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.util.ImageFileChecker;

/**
 * Reads the tags of a playlist row's track off the UI thread, then fills the row (if it still
 * shows that track).
 */
class TrackLoadTask extends AsyncTask<View, Void, View> {
    private final MediaTrack track;

    TrackLoadTask(MediaTrack track) {
        this.track = track;
    }

    @Override
    protected View doInBackground(View... rows) {
        track.load();
        // Only the first row given to execute is used; with none the result is null, and
        // onPostExecute then does nothing.
        return rows.length > 0 ? rows[0] : null;
    }

    @Override
    protected void onPostExecute(View row) {
        if (row == null || !(row.getTag() instanceof PlaylistFileAdapter.ViewHolder)) {
            return;
        }
        PlaylistFileAdapter.ViewHolder holder = (PlaylistFileAdapter.ViewHolder) row.getTag();
        // Identity comparison: a reused row that now holds a different track is left alone.
        if (holder.item != track) {
            return;
        }
        // For example, position 3 and title "Intro" give "3. Intro".
        holder.TitleText.setText(String.format("%d. %s", holder.position, track.getTitle()));
        holder.ArtistText.setText(track.getArtist());
        holder.DurationText.setText(ImageFileChecker.formatDuration(track.getDuration()));
        holder.loadTask = null;
    }
}
