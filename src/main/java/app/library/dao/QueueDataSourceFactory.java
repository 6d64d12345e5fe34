package app.library.dao;

import app.media.Track;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Each call to a() builds a new loader over queue_table and tracks, reusing the same stored query.
 */
public final class QueueDataSourceFactory extends C0.i.b_2<Integer, Track> {
    public final QueueDaoImpl queueDao;
    public final SupportSQLiteQuery query;

    public QueueDataSourceFactory(QueueDaoImpl queueDao, SupportSQLiteQuery query) {
        super();
        this.queueDao = queueDao;
        this.query = query;
    }

    @Override
    public final C0.i a() {
        return new TrackOrPlaylistListLoader(queueDao.database, query, new String[]{"queue_table", "tracks"}, 1);
    }
}
