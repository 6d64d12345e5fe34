package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import data.model.Cursor2;

public abstract class BelreTixDao {
    public BelreTixDao() {
    }

    /**
     * The implementation returns up to limit rows from the shuffle table, in random order.
     */
    public abstract List<Cursor2> getAlbumShuffles(int limit);

    public abstract int countAlbumShuffles();

    /** Adds the rows of the list. */
    public abstract void insert(ArrayList entries);

    /** Removes the rows of the list. */
    public abstract void delete(List<Cursor2> entries);
}
