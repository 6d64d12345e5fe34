/*
 * Binds one row of the album details list to either a track from the adapter's list or, for the
 * leading header slot, a summary of the album. bindItem picks the case from the index, shifted
 * down by one when hasHeader is set, and keeps the track it bound so getItem can return it.
 */
package app.album.details;

import album.AlbumDetails;

import app.info.view.SubItemInfo;
import app.info.view.TrackInfoItem;
import app.media.Track2;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.View;

import java.util.List;

public final class MediaItemViewHolder extends MetadataViewHolder {

    public static final int DEFAULT_ID = 0;

    public AlbumDetails nowPlayingItem;
    /**
     * Left unchanged when the row shows the album summary, so it may still hold an earlier track
     * or null.
     */
    public Track2 currentEntry;
    public final boolean hasHeader;

    public MediaItemViewHolder(View view, AlbumDetails albumDetails, ListItem item, boolean hasHeader) {
        super(view, item, true);
        this.nowPlayingItem = albumDetails;
        this.hasHeader = hasHeader;
    }

    @Override
    public final Integer getItemPosition() {
        boolean z = this.hasHeader;
        Integer position = super.getItemPosition();
        if (z) {
            return position - 1;
        }
        return position;
    }

    @Override
    public final Track2 getItem() {
        return this.currentEntry;
    }

    @Override
    public final void bindItem(Context context, Object items, int index) {
        List list = (List) items;
        clearText();
        // Example: with a header, index 0 gives -1 and binds the album summary, while index 3
        // binds track 2.
        int trackIndex = this.hasHeader ? index - 1 : index;
        if (trackIndex >= 0) {
            Track2 track = this.currentEntry = (Track2) list.get(trackIndex);
            bindMetadata(new TrackInfoItem(track));
        } else {
            bindMetadata(new SubItemInfo(this.nowPlayingItem));
        }
    }
}
