/*
 * Paging factory for artist pages: each create builds a new MediaCursorLoader in mode 0 over the
 * stored query.
 */
package app.library.dao;

import androidx.paging.DataSource;

import app.media.Episode;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.RoomDatabase;

public final class ArtistDataSourceFactory2 extends DataSource.Factory<Integer, Episode> {
    public final ArtistDao database;
    public final SupportSQLiteQuery config;

    public ArtistDataSourceFactory2(ArtistDao database, SupportSQLiteQuery config) {
        this.database = database;
        this.config = config;
    }

    @Override
    public final DataSource create() {
        RoomDatabase db = this.database.database;
        // Room invalidates the source when this table changes, and Paging then calls create for a
        // fresh one.
        String[] tables = {"artists"};
        return new MediaCursorLoader(db, this.config, tables, 0);
    }
}
