package app.library.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import data.model.QueueItem;
import app.media.Track;
import app.media.PlaybackState;
import query.ItemMapper;
import query.StatsMapper;
import app.helpers.ColumnDispatch;
import app.helpers.FieldExtractor;
import app.helpers.CountExtractor;
import app.functions.MixedActionFunction;
import app.player.ActionFunction;
import app.lambda.FolderTagUpdateCallback;
import app.album.details.DelegatingLambda;
import app.dispatch4.StateDispatcher;
import app.folderbrowser.GestureActionDispatcher;
import app.playlist.MultiActionFunction;
import androidx.sqlite.SQLiteStatement;
import io.reactivex.rxjava3.core.Flowable;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import io.reactivex.rxjava3.core.Single;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.util.DBUtil;

/**
 * Reads and writes queue_table. Reads that return tracks also name the tracks table.
 */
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
        return T0.c_2.b(database, new ItemMapper(19));
    }

    @Override
    public final Flowable<Integer> observeCount() {
        return T0.c_2.a(database, false,
                new String[]{"queue_table"}, new FieldExtractor(12));
    }

    @Override
    public final int getShuffleCount() {
        return ((Number) DBUtil.performBlocking(database, true, false, new StatsMapper(13))).intValue();
    }

    @Override
    public final long insert(Object obj) {
        final QueueItem queueItem = (QueueItem) obj;
        // obj must be a QueueItem, or the cast fails before the call.
        return ((Number) DBUtil.performBlocking(database, false, true, new MultiActionFunction(4, this, queueItem))).longValue();
    }

    @Override
    public final void insertQueueItems(ArrayList<QueueItem> list) {


        DBUtil.performBlocking(database, false, true, new FolderTagUpdateCallback(5,
                this, list));
    }

    @Override
    public final void insertAll(List<QueueItem> values) {

        // values must really be an ArrayList. Any other List fails this cast.
        DBUtil.performBlocking(database, false, true, new ActionFunction(10,
                this, (ArrayList<QueueItem>) values));
    }

    @Override
    public final void invalidate() {
        DBUtil.performBlocking(database, false, true, new ColumnDispatch(12));
    }

    @Override
    public final void enqueueIds(List<Long> values) {
        // Deletes every queue row whose track id is in values, leaving the rest of the queue in
        // place.
        StringBuilder sb = new StringBuilder("DELETE FROM queue_table WHERE queue_track_id IN (");
        // Each id takes one bound parameter, so the list must fit SQLite's per-statement parameter
        // limit.
        int size = values.size();
        // One placeholder per track id.
        for (int i = 0; i < size; i++) {
            sb.append("?");
            if (i < size - 1) {
                sb.append(",");
            }
        }
        // Three ids yield IN (?,?,?). An empty list yields IN ().
        String sql = sb.append(")").toString();

        DBUtil.performBlocking(database, false, true, new DelegatingLambda(4,
                sql, values));
    }

    @Override
    public final int getQueueCount() {
        return ((Number) DBUtil.performBlocking(database, false, true, new MixedActionFunction(14))).intValue();
    }

    @Override
    public final QueueDataSourceFactory createQuery(SupportSQLiteQuery query) {
        return new QueueDataSourceFactory(this, query);

    }

    @Override
    public final Flowable<List<Track>> observeSongs(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        return T0.c_2.a(database, true, new String[]{"queue_table", "tracks"}, new RowListMapper(rawQuery.getSql(), rawQuery, 2));
    }

    @Override
    public final List<Track> getSongs(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        return (List) DBUtil.performBlocking(database, true, false, new LibraryQuery(rawQuery.getSql(), rawQuery, 1));
    }

    @Override
    public final void insertQueueItemArray(Object[] values) {
        // The array's runtime type must be QueueItem[], or the cast fails.
        final QueueItem[] items = (QueueItem[]) values;

        DBUtil.performBlocking(database, false, true, new StateDispatcher(9, this, items));
    }

    @Override
    public final Flowable<PlaybackState> observePlayback() {
        return T0.c_2.a(database, false,
                new String[]{"queue_table", "tracks"}, new CountExtractor(14));
    }

    @Override
    public final List<QueueItem> loadItems(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        return (List) DBUtil.performBlocking(database, true, true, new GestureActionDispatcher(rawQuery.getSql(), rawQuery, this, 3));
    }

    @Override
    public final Object getItem(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        return (QueueItem) DBUtil.performBlocking(database, true, false, new FirstTrackMapper(rawQuery.getSql(), rawQuery, this));
    }

    /**
     * Builds one QueueItem from the current row. Unlike albums, no column is required here: any
     * absent column reads as 0.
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
        // Without a queue_id column, the id stays as the constructor left it.
        if (idIndex != -1) {
            queueItem.id = statement.getLong(idIndex);
        }
        return queueItem;
    }
}
