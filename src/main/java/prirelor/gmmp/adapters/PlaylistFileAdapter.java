/*
 * Shows the tracks of a playlist file as numbered list rows and records whether the list was
 * edited. The adapter is built over the track list that the PlaylistFileData returns. insert and
 * remove, whether called directly or through the ArrayAdapter API, go through insertTrack and
 * removeTrack, which set the dirty flag. getView reuses rows through a ViewHolder kept in the
 * view's tag. Loaded tracks get title, artist and duration, while unloaded ones show only their
 * number and start a TrackLoadTask for the row.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.playlist.ContextLoadablePlaylistFileData;
import prirelor.gmmp.data.playlist.PlaylistFileData;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

public class PlaylistFileAdapter extends ArrayAdapter<MediaTrack> {

    /**
     * Playlist data behind the adapter; reloadSource, clearSource and getTracks act on it directly
     * rather than through the adapter.
     */
    PlaylistFileData source;
    /**
     * False at construction and true after any insertTrack or removeTrack; read through isDirty.
     */
    boolean dirty;
    View.OnClickListener clickListener;

    /**
     * Redirected so that inserts made through the ArrayAdapter API also mark the list dirty.
     */
    @Override
    public void insert(MediaTrack object, int index) {
        insertTrack(object, index);
    }

    @Override
    public void remove(MediaTrack object) {
        removeTrack(object);
    }

    public PlaylistFileAdapter(Context context, PlaylistFileData source, View.OnClickListener clickListener) {
        super(context, R.layout.listitem_playlist_file_track, source.getTracks());

        this.source = source;
        this.dirty = false;
        this.clickListener = clickListener;
    }

    public void insertTrack(MediaTrack track, int position) {
        // Calls super rather than insert, because insert is overridden to call insertTrack and
        // would recurse without end.
        super.insert(track, position);
        dirty = true;
    }

    public void removeTrack(MediaTrack track) {
        super.remove(track);
        dirty = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaTrack item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = ViewInflater.inflate(parent.getContext(), R.layout.listitem_playlist_file_track, parent, false);

            viewHolder = new ViewHolder(convertView, clickListener);
            // The picker and the single-line title are set only when a row is inflated; recycled
            // rows keep them, which works because there is only one view type.
            viewHolder.Picker.setVisibility(View.VISIBLE);
            viewHolder.TitleText.setSingleLine(true);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.item = item;
        // The display number is one-based, so position 0 shows as "1. Title". The overflow button
        // tag keeps the zero-based position for the click listener.
        viewHolder.position = position + 1;
        viewHolder.OverflowButton.setTag(position);

        if (item.isLoaded()) {
            viewHolder.TitleText.setText(String.format("%d. %s", viewHolder.position, item.getTitle()));
            viewHolder.ArtistText.setText(item.getArtist());
            viewHolder.DurationText.setText(ImageFileChecker.formatDuration(item.getDuration()));
        } else {
            viewHolder.TitleText.setText(String.format("%d.", viewHolder.position));
            // A recycled row may still have a load running for the track it showed before.
            // Cancelling it leaves only the new track's task working on this row.
            if (viewHolder.loadTask != null)
                viewHolder.loadTask.cancel(true);

            try {
                viewHolder.loadTask = new TrackLoadTask(item);
                viewHolder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, convertView);
            } catch (Exception ex) {
                Logger.logError("PlaylistFileAdapter", ex);
            }
        }

        return convertView;
    }

    /**
     * There is one row layout, so any recycled view fits any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void removeTrackAt(int position) {
        removeTrack(getItem(position));
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only sources that can reload from a Context are reloaded; the result is true either way.
     */
    public boolean reloadSource() {
        if (source instanceof ContextLoadablePlaylistFileData) {
            ((ContextLoadablePlaylistFileData) source).reload(getContext());
        }
        return true;
    }

    public void clearSource() {
        source.clear();
    }

    public ArrayList<MediaTrack> getTracks() {
        return source.getTracks();
    }

    static class ViewHolder {
        /**
         * The task started for this row's unloaded track, kept so that the next bind can cancel
         * it.
         */
        TrackLoadTask loadTask;
        MediaTrack item;
        @InjectView(R.id.playlist_item_title)
        TextView TitleText;
        @InjectView(R.id.playlist_item_artist)
        TextView ArtistText;
        @InjectView(R.id.playlist_item_trackduration)
        TextView DurationText;
        @InjectView(R.id.picker)
        View Picker;
        @InjectView(R.id.listitem_overflow_button)
        ImageButton OverflowButton;
        int position;

        /**
         * Binds the annotated fields and stores the holder as the view's tag for getView to
         * recover. Overflow clicks go to the shared listener, which tells rows apart by the button
         * tag.
         */
        public ViewHolder(View view, View.OnClickListener listener) {
            ButterKnife.inject(this, view);
            view.setTag(this);
            OverflowButton.setOnClickListener(listener);
        }
    }
}
