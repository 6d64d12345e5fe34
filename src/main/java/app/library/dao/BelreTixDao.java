package app.library.dao;

import java.util.List;

import N0.EntityInsertAdapter;
import data.model.Cursor2;

public abstract class BelreTixDao extends EntityInsertAdapter {
    public BelreTixDao() {
        super(0);
    }

    /**
     * The implementation returns up to limit rows from the shuffle table, in random order.
     */
    public abstract List<Cursor2> getAlbumShuffles(int limit);

    public abstract int countAlbumShuffles();
}
