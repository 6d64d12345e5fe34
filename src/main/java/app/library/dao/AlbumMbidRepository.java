package app.library.dao;

import app.records.IdLabelRecord;

public abstract class AlbumMbidRepository {
    public AlbumMbidRepository() {
    }

    /**
     * Returns the album_mbids row for this album, or null when none exists.
     */
    public abstract IdLabelRecord getAlbumMbid(long albumId);

    /** Adds the row and returns its id; a conflicting row makes the insert fail. */
    public abstract long insertAlbumMbid(Object record);
}
