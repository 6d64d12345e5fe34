package app.library.dao;

import androidx.paging.DataSource;
import app.media.Track;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Each call to create() builds a new loader over queue_table and tracks, reusing the same stored query.
 */
public final class QueueDataSourceFactory extends DataSource.Factory<Integer, Track> {
    public final QueueDaoImpl queueDao;
    public final SupportSQLiteQuery query;

    public QueueDataSourceFactory(QueueDaoImpl queueDao, SupportSQLiteQuery query) {
        super();
        this.queueDao = queueDao;
        this.query = query;
    }

    @Override
    public final DataSource create() {
        return new TrackOrPlaylistListLoader(queueDao.database, query, new String[]{"queue_table", "tracks"}, 1);
    }
}
