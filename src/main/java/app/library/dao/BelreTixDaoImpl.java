package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import app.actions.DialogCallback;
import app.dispatch4.StateDispatcher;
import app.media2.AppHelpers;
import data.model.Cursor2;
import query.StatsMapper;
import androidx.room.RoomDatabase;

/**
 * DAO for album_shuffle_table. Writes pass (false, true) to the transaction helper, and reads pass
 * true as the first flag.
 */
public final class BelreTixDaoImpl extends BelreTixDao {
    public final RoomDatabase database;
    public final BelreTixInsert belreTixInsert;
    public final BelreTixDelete belreTixDelete;

    public BelreTixDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.belreTixInsert = new BelreTixInsert();
        new BelreTixReplace();
        this.belreTixDelete = new BelreTixDelete();
        new BelreTixUpdate();
    }

    @Override
    public final void I(ArrayList plShuffle) {
        StateDispatcher action = new StateDispatcher(6, this, plShuffle);
        AppHelpers.runInTransaction(this.database, false, true, action);
    }

    @Override
    public final int countAlbumShuffles() {
        StatsMapper action = new StatsMapper(11);
        // The count arrives boxed from the helper and is narrowed with intValue().
        return ((Number) AppHelpers.runInTransaction(this.database, true, false, action)).intValue();
    }

    @Override
    public final void s(List<Cursor2> belreTix) {
        DialogCallback action = new DialogCallback(4, this, belreTix);
        AppHelpers.runInTransaction(this.database, false, true, action);
    }

    @Override
    public final List<Cursor2> getAlbumShuffles(int limit) {
        BelreTixLoader action = new BelreTixLoader(limit);
        // This is an unchecked cast. The loader builds a List of Cursor2, each position holding
        // the row's album_shuffle_id.
        return (List) AppHelpers.runInTransaction(this.database, true, true, action);
    }
}
