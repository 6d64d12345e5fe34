package app.info.view;

import album.AlbumDetails;
import app.helpers.TextUtils2;
import app.util.AppUtils;

/**
 * A release-kind GenericInfoItem (kind 0) built from the AlbumDetails' album.
 */
public final class SubItemInfo extends GenericInfoItem {

    public final AlbumDetails source2;

    public SubItemInfo(
            AlbumDetails source2
    ) {
        super(source2.getAlbum(), 0);
        this.source2 = source2;
    }

    @Override
    public String getCount() {
        return String.valueOf(this.source2.getTotalTracks());
    }

    @Override
    public String getArtist() {
        // A blank release artist falls back to getDisplayName(), which for kind 0 is the release
        // subtitle.
        String artist = TextUtils2.emptyToNull(super.getArtist());
        return artist == null ? getDisplayName() : artist;
    }

    @Override
    public String getSizeText() {
        return AppUtils.formatDuration(this.source2.getDuration());
    }
}
