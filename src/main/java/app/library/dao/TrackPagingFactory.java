/*
 * Connects a raw track query to Jetpack Paging. Each create call builds a new MediaCursorLoader
 * over the DAO's database, the stored query and the tracks table name.
 */
package app.library.dao;

import androidx.paging.DataSource;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.media.Track2;

// Factory used for Jetpack Paging integration
public final class TrackPagingFactory extends DataSource.Factory<Integer, Track2> {
    public final TrackDao trackDao;
    public final SupportSQLiteQuery request;

    public TrackPagingFactory(TrackDao trackDao, SupportSQLiteQuery request) {
        this.trackDao = trackDao;
        this.request = request;
    }

    @Override
    public final DataSource<Integer, Track2> create() {
        // A new data source is built on every call because Paging asks the factory again each time
        // a data source is invalidated.
        return new MediaCursorLoader(trackDao.database, request,
                new String[]{"tracks"},1);
    }
}
