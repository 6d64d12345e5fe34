/*
 * Implements the album shuffle DAO on a Room database. Each method runs its work through
 * AppHelpers.runInTransaction. Writes go through the insert and delete adapters built in the
 * constructor, and reads go through a BelreTixLoader or a count query.
 */
package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import app.media2.AppHelpers;
import data.model.Cursor2;
import androidx.room.RoomDatabase;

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
    public final void insert(ArrayList plShuffle) {
        // Writes pass false and then true as the two flags. The lambda returns null because the
        // helper expects a value back.
        AppHelpers.runInTransaction(this.database, false, true, connection -> {
            belreTixInsert.insert(connection, plShuffle);
            return null;
        });
    }

    @Override
    public final int countAlbumShuffles() {
        kotlin.jvm.functions.Function1<androidx.sqlite.SQLiteConnection, Integer> action = connection -> RawQueries.countOrZero(connection, "SELECT COUNT(album_shuffle_id) FROM album_shuffle_table");
        // The helper returns Object, so the count is unboxed through Number.
        return ((Number) AppHelpers.runInTransaction(this.database, true, false, action)).intValue();
    }

    @Override
    public final void delete(List<Cursor2> belreTix) {
        // Each entry is deleted by its position, which the delete adapter binds as
        // album_shuffle_id.
        AppHelpers.runInTransaction(this.database, false, true, connection -> belreTixDelete.handleMultiple(connection, belreTix));
    }

    @Override
    public final List<Cursor2> getAlbumShuffles(int limit) {
        BelreTixLoader action = new BelreTixLoader(limit);
        return (List) AppHelpers.runInTransaction(this.database, true, true, action);
    }
}
