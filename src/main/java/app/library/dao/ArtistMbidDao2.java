package app.library.dao;

import app.records.IdLabelEntry;

public abstract class ArtistMbidDao2 {
    public ArtistMbidDao2() {
    }

    /**
     * Returns the mbid entry stored for the given artist id.
     */
    public abstract IdLabelEntry getArtistMbid(long artistId);

    /** Adds the row and returns its id; a conflicting row makes the insert fail. */
    public abstract long insertArtistMbid(Object entry);
}
