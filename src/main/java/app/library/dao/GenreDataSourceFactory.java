package app.library.dao;

import app.database.QueryRequest;
import app.flow.DataSource;
import app.media.Artist;

/**
 * Each create() call returns a new GenreListLoader over the same database and request, tied to the
 * genres table.
 */
public final class GenreDataSourceFactory extends DataSource.Factory<Integer,Artist> {
    public final GenreDaoImpl mGenreDao;
    
    public final QueryRequest mQuery;

    public GenreDataSourceFactory(GenreDaoImpl genreDao, QueryRequest query) {
        this.mGenreDao = genreDao;
        this.mQuery = query;
    }

    @Override
    public DataSource create() {
        return new GenreListLoader(mGenreDao.database, mQuery, new String[]{"genres"});
    }
}
