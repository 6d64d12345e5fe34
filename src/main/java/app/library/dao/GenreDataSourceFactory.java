/*
 * Each time paging calls create(), it builds a new GenreListLoader over the DAO's database and the
 * stored query, so a replaced loader pages the same query and is invalidated by changes to genres.
 */
package app.library.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.paging.DataSource;
import app.media.Artist;

public final class GenreDataSourceFactory extends DataSource.Factory<Integer,Artist> {
    public final GenreDaoImpl mGenreDao;
    
    public final SupportSQLiteQuery mQuery;

    public GenreDataSourceFactory(GenreDaoImpl genreDao, SupportSQLiteQuery query) {
        this.mGenreDao = genreDao;
        this.mQuery = query;
    }

    @Override
    public DataSource create() {
        return new GenreListLoader(mGenreDao.database, mQuery, new String[]{"genres"});
    }
}
