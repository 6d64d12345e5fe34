package app.library.dao;

import androidx.paging.DataSource;
import app.media.Release;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Each call to create() builds a new AlbumRowMapper over albums, reusing the same stored query.
 */
public final class AlbumDataSourceFactory extends DataSource.Factory<Integer, Release> {
    public final AlbumDaoImpl albumDao;
    public final SupportSQLiteQuery query;

    public AlbumDataSourceFactory(AlbumDaoImpl albumDao, SupportSQLiteQuery query) {
        super();
        this.albumDao = albumDao;
        this.query = query;
    }

    @Override
    public final DataSource create() {
        return new AlbumRowMapper(albumDao.database, query, new String[]{"albums"});
    }

}
