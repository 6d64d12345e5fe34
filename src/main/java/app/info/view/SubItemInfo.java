/*
 * Specializes the Release view of GenericInfoItem for an AlbumDetails. The album from getAlbum()
 * is passed up as a kind-0 source, and the details add the total track count and the formatted
 * duration. getArtist falls back to the release subtitle, through getDisplayName, when the
 * inherited artist is empty.
 */
package app.info.view;

import album.AlbumDetails;
import app.helpers.TextUtils2;
import app.util.AppUtils;

public final class SubItemInfo extends GenericInfoItem {

    public final AlbumDetails albumDetails;

    public SubItemInfo(
            AlbumDetails albumDetails
    ) {
        // getAlbum() must return a Release, because the inherited kind-0 getters cast source to
        // Release.
        super(albumDetails.getAlbum(), 0);
        this.albumDetails = albumDetails;
    }

    @Override
    public String getCount() {
        return String.valueOf(this.albumDetails.getTotalTracks());
    }

    @Override
    public String getArtist() {
        // The inherited getter already turns a null artist into "". emptyToNull lets that empty
        // value fall through to the subtitle.
        String artist = TextUtils2.emptyToNull(super.getArtist());
        return artist == null ? getDisplayName() : artist;
    }

    @Override
    public String getSizeText() {
        // The size slot shows the album's formatted duration.
        return AppUtils.formatDuration(this.albumDetails.getDuration());
    }
}
