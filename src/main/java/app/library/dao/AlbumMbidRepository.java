package app.library.dao;

import app.records.IdLabelRecord;

public abstract class AlbumMbidRepository {
    public AlbumMbidRepository() {
    }

    /**
     * Returns the album_mbids row for this album, or null when none exists.
     */
    public abstract IdLabelRecord getAlbumMbid(long albumId);
}
