/*
 * Reads and maintains the playback queue stored in queue_table, joined with tracks where a query
 * needs track data. Inserts, updates and deletes of QueueItem objects go through the three kept
 * adapters, each inside a write transaction run by DBUtil.performBlocking. Counts, cleanup deletes
 * and caller-supplied queries use raw SQL. The reactive methods return RxRoom Flowables that emit
 * again when their watched tables change, and createQuery hands the query to
 * QueueDataSourceFactory for paging.
 */
package app.library.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import data.model.QueueItem;
import app.media.Track;
import app.media.QueueStats;
import androidx.sqlite.SQLiteStatement;
import io.reactivex.rxjava3.core.Flowable;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import io.reactivex.rxjava3.core.Single;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.rxjava3.RxRoom;

public final class QueueDaoImpl extends QueueDao {

    public final RoomDatabase database;
    public final QueueInsertAdapter insertAdapter;
    public final QueueDeleteAdapter deleteAdapter;
    public final QueueUpdateAdapter updateAdapter;

    public QueueDaoImpl(RoomDatabase appDatabase) {
        database = appDatabase;
        insertAdapter = new QueueInsertAdapter();
        // The replace adapter is built but never kept.
        new QueueInsertReplaceAdapter();
        deleteAdapter = new QueueDeleteAdapter();
        updateAdapter = new QueueUpdateAdapter();
    }

    @Override
    public final Single getSettings() {
        // The count runs once per subscription, on a read-only connection outside a transaction.
        return RxRoom.createSingle(database, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(queue_id) FROM queue_table"));
    }

    @Override
    public final Flowable<Integer> observeCount() {
        // Emits the current count and counts again whenever queue_table changes, with the query
        // run outside a transaction.
        return RxRoom.createFlowable(database, false,
                new String[]{"queue_table"}, connection -> RawQueries.count(connection, "SELECT COUNT(queue_id) FROM queue_table"));
    }

    @Override
    public final int getShuffleCount() {
        // A one-off blocking form of the same count, read-only, and Number.intValue narrows
        // whatever RawQueries.countOrZero hands back.
        return ((Number) DBUtil.performBlocking(database, true, false, connection -> RawQueries.countOrZero(connection, "SELECT COUNT(queue_id) FROM queue_table"))).intValue();
    }

    @Override
    public final long insert(Object obj) {
        final QueueItem queueItem = (QueueItem) obj;
        // The cast accepts only a QueueItem. The result is the new row's id, and an item with id 0
        // has NULL bound for queue_id.
        return ((Number) DBUtil.performBlocking(database, false, true, connection -> insertAdapter.insertAndReturnId(connection, queueItem))).longValue();
    }

    @Override
    public final void insertAll(ArrayList<QueueItem> list) {


        // All items are inserted in one transaction, so an abort on any item ends the whole batch
        // with an exception.
        DBUtil.performBlocking(database, false, true, connection -> {
            insertAdapter.insert(connection, list);
            return null;
        });
    }

    @Override
    public final void updateAll(List<QueueItem> values) {

        // Each item is matched on its queue_id, and an item whose id is in no row changes nothing.
        DBUtil.performBlocking(database, false, true, connection -> updateAdapter.handleMultiple(connection, values));
    }

    @Override
    public final void invalidate() {
        // Clears the whole queue in one statement.
        DBUtil.performBlocking(database, false, true, connection -> RawQueries.exec(connection, "DELETE FROM queue_table"));
    }

    @Override
    public final void enqueueIds(List<Long> values) {
        // Builds a delete of every queue row whose queue_track_id is one of the given values. For
        // three ids the SQL ends in IN (?,?,?).
        StringBuilder sb = new StringBuilder("DELETE FROM queue_table WHERE queue_track_id IN (");
        int size = values.size();
        // One placeholder per track id.
        for (int i = 0; i < size; i++) {
            sb.append("?");
            if (i < size - 1) {
                sb.append(",");
            }
        }
        String sql = sb.append(")").toString();

        DBUtil.performBlocking(database, false, true, connection -> {
            // The ids are bound as longs in list order from index 1; the statement is closed
            // even if binding or the delete throws.
            SQLiteStatement statement = connection.prepare(sql);
            try {
                int index = 1;
                for (Long id : values) {
                    // Unboxing a null element here throws NullPointerException before step() runs.
                    statement.bindLong(index++, id);
                }
                statement.step();
            } finally {
                statement.close();
            }
            return null;
        });
    }

    @Override
    public final int getQueueCount() {
        // Keeps only the lowest rowid per track_uri (rowids 3, 7, 9 for one uri leave 3); queue
        // rows whose track is absent from tracks are deleted too. Gives the number removed.
        return ((Number) DBUtil.performBlocking(database, false, true, connection -> RawQueries.exec(connection,
                "DELETE FROM queue_table WHERE queue_table.rowid NOT IN (SELECT min(queue_table.rowid) FROM queue_table INNER JOIN tracks ON queue_track_id = song_id GROUP BY track_uri)"))).intValue();
    }

    @Override
    public final QueueDataSourceFactory createQuery(SupportSQLiteQuery query) {
        // No query runs here; each paging source the factory creates runs it.
        return new QueueDataSourceFactory(this, query);

    }

    @Override
    public final Flowable<List<Track>> observeSongs(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // The Flowable watches both queue_table and tracks, so a change to either makes it emit
        // again.
        return RxRoom.createFlowable(database, true, new String[]{"queue_table", "tracks"}, new RowListMapper(rawQuery.getSql(), rawQuery, 2));
    }

    @Override
    public final List<Track> getSongs(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // Runs once, read-only and outside a transaction, and hands the result list back directly.
        return (List) DBUtil.performBlocking(database, true, false, new LibraryQuery(rawQuery.getSql(), rawQuery, 1));
    }

    @Override
    public final void delete(Object[] values) {
        final QueueItem[] items = (QueueItem[]) values;

        // Each item is deleted by its queue_id, all in one transaction.
        DBUtil.performBlocking(database, false, true, connection -> deleteAdapter.handleMultiple(connection, items));
    }

    @Override
    public final Flowable<QueueStats> observePlayback() {
        return RxRoom.createFlowable(database, false,
                new String[]{"queue_table", "tracks"}, connection -> {
                    // Only queue entries whose track still exists are counted and summed.
                    SQLiteStatement statement = connection.prepare("SELECT COUNT(queue_id) AS trackCount, SUM(track_duration) AS totalDuration FROM queue_table INNER JOIN tracks ON queue_track_id = song_id");
                    try {
                        // An aggregate without GROUP BY yields one row even when the join is
                        // empty, so step() succeeds there too. Both values are narrowed to int.
                        return statement.step() ? new QueueStats((int) statement.getLong(0), (int) statement.getLong(1)) : null;
                    } finally {
                        statement.close();
                    }
                });
    }

    @Override
    public final List<QueueItem> loadItems(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // Rows become QueueItem objects through cursorToQueueItem.
        return (List) DBUtil.performBlocking(database, true, true, connection -> RawQueries.list(connection, rawQuery, QueueDaoImpl::cursorToQueueItem));
    }

    @Override
    public final Object getItem(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // FirstTrackMapper gets this DAO along with the query, and the call is read-only and
        // outside a transaction.
        return (QueueItem) DBUtil.performBlocking(database, true, false, new FirstTrackMapper(rawQuery.getSql(), rawQuery, this));
    }

    /**
     * Columns are found by name. A missing position, track id or shuffle position column becomes
     * 0, and the id is set only when queue_id was selected, so unlike cursorToAlbum this never
     * returns null.
     */
    public static QueueItem cursorToQueueItem(SQLiteStatement statement) {
        int positionIndex = SQLiteStatementUtil.getColumnIndex(statement, "queue_position");

        int trackIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "queue_track_id");
        int shufflePositionIndex = SQLiteStatementUtil.getColumnIndex(statement, "queue_shuffle_position");
        int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "queue_id");

        int position = positionIndex == -1 ? 0 : (int) statement.getLong(positionIndex);
        long trackId = trackIdIndex == -1 ? 0 : statement.getLong(trackIdIndex);
        int shufflePosition = shufflePositionIndex == -1 ? 0 : (int) statement.getLong(shufflePositionIndex);
        QueueItem queueItem = new QueueItem(position, trackId, shufflePosition);
        if (idIndex != -1) {
            queueItem.id = statement.getLong(idIndex);
        }
        return queueItem;
    }
}
