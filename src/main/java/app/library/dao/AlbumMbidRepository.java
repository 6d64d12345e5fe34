package app.library.dao;

import db.EntityAdapter;
import app.records.IdLabelRecord;

public abstract class AlbumMbidRepository extends EntityAdapter {
    public AlbumMbidRepository() {
        super(0);
    }

    /**
     * Returns the album_mbids row for this album, or null when none exists.
     */
    public abstract IdLabelRecord getAlbumMbid(long albumId);
}
