package app.library.dao;

import androidx.paging.DataSource;

import app.db.AppDatabase;
import app.media.Episode;
import app.sql.QueryRequest;

public final class ArtistDataSourceFactory2 extends DataSource.Factory<Integer, Episode> {
    public final ArtistDao database;
    public final QueryRequest config;

    public ArtistDataSourceFactory2(ArtistDao database, QueryRequest config) {
        this.database = database;
        this.config = config;
    }

    /**
     * Each call builds a fresh loader over the artists table in mode 0, so every page holds
     * Episode items.
     */
    @Override
    public final DataSource create() {
        AppDatabase db = this.database.database;
        String[] tables = {"artists"};
        return new MediaCursorLoader(db, this.config, tables, 0);
    }
}
