package app.library.dao;

import app.db.EntityInsertAdapter;
import app.records.IdLabelEntry;

public abstract class ArtistMbidDao2 extends EntityInsertAdapter {
    public ArtistMbidDao2() {
        super(0);
    }

    /**
     * Returns the mbid entry stored for the given artist id.
     */
    public abstract IdLabelEntry getArtistMbid(long artistId);
}
