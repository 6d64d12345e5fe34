/*
 * Keeps the DAO and the query so that each create() call, made whenever the paging library needs a
 * fresh source, yields a new ComposerDataSource over the composers table.
 */
package app.library.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.paging.DataSource;
import app.media.Folder;

/**
 * Builds paging sources for a composer SupportSQLiteQuery.
 */
public final class ComposerDataSourceFactory extends DataSource.Factory<Integer, Folder> {
    public final ComposerDao dao;
    public final SupportSQLiteQuery query;

    public ComposerDataSourceFactory(ComposerDao composerDao, SupportSQLiteQuery queryRequest) {
        this.dao = composerDao;
        this.query = queryRequest;
    }

    @Override
    public final DataSource create() {
        return new ComposerDataSource(this.dao.__db, this.query, new String[]{"composers"});
    }
}
