/*
 * Reads and rewrites the play queue held in queue_table, leaving raw queries and writes to a
 * subclass through abstract methods. The concrete helpers build queries with QueryBuilder and hand
 * them to those methods. renumberQueue loads every row through loadQueue, renumbers the rows in
 * memory and writes them back with updateAll. The two song lookups filter the queue on one
 * position column and keep the first track found.
 */
package app.library.dao;

import app.collections.ListUtils;
import app.coroutine.MediaUtils;
import app.media.QueueStats;
import app.media.Track;
import app.query.NamedField;
import app.query.QueueColumn;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.db.SupportSQLiteQuery;
import data.model.QueueItem;
import java.util.ArrayList;
import java.util.List;
import query.EmptyProjection;
import query.Projection;
import query.QueryBuilder;
import query.QueryParams;

public abstract class QueueDao {

    public QueueDao() {
    }

    public abstract Single getSettings();
    public abstract Flowable<Integer> observeCount();
    public abstract int getShuffleCount();

    // Renumbers positions from 1; items without a shuffle position (-1) keep it.
    public final void renumberQueue() {
        List<QueueItem> queueItems = loadQueue();

        // Sorting by position before numbering keeps the current order and closes gaps, so
        // positions 3, 7 and 10 become 1, 2 and 3.
        queueItems = ListUtils.sortedWith(
                (first, second) -> Integer.compare(first.position, second.position), queueItems);

        int counter = 0;
        for (QueueItem queueItem : queueItems) {
            queueItem.position = ++counter;
        }

        queueItems = ListUtils.sortedWith(
                (first, second) -> Integer.compare(first.shufflePosition, second.shufflePosition),
                queueItems);
        // The counter counts every item, including those left at -1, which sort ahead of positive
        // values. Shuffle positions -1, 5 and 9 become -1, 2 and 3, so shuffled numbering starts
        // after the count of unshuffled items.
        counter = 0;

        for (QueueItem queueItem : queueItems) {
            counter++;
            if (queueItem.shufflePosition != -1) {
                queueItem.shufflePosition = counter;
            }
        }

        // updateAll receives the list from the second sort, in shuffle order.
        updateAll(queueItems);
    }

    public abstract void invalidate();

    public abstract void enqueueIds(List<Long> ids);

    public abstract int getQueueCount();

    public final ArrayList<QueueItem> loadQueue() {
        // An EmptyProjection adds no filter, so every queue row is loaded and returned as an
        // ArrayList through ListUtils.toMutableList.
        return ListUtils.toMutableList(loadItems(QueryBuilder.INSTANCE.buildSimpleQuery(
                "queue_table", new EmptyProjection(), null)));
    }

    public abstract QueueDataSourceFactory createQuery(SupportSQLiteQuery query);
    public abstract Flowable<List<Track>> observeSongs(SupportSQLiteQuery request);
    public abstract List<Track> getSongs(SupportSQLiteQuery request);
    public abstract Flowable<QueueStats> observePlayback();

    /** Adds the queue row and returns its id. */
    public abstract long insert(Object queueItem);

    /** Adds the rows of the list. */
    public abstract void insertAll(ArrayList<QueueItem> queueItems);

    /** Writes the changed rows of the list. */
    public abstract void updateAll(List<QueueItem> queueItems);

    /** Removes the rows of the array. */
    public abstract void delete(Object[] queueItems);

    /** Queue rows of the query. */
    public abstract List<QueueItem> loadItems(SupportSQLiteQuery query);

    /** The first queue row of the query, or null. */
    public abstract Object getItem(SupportSQLiteQuery query);

    public final Track getSongAtPosition(int position, List<? extends NamedField> fields) {
        // A single equality condition on TRACK_POSITION, wrapped by andOf, is the whole filter.
        Projection projection = MediaUtils.andOf(MediaUtils.equalsCondition(QueueColumn.TRACK_POSITION, position));

        List<Track> songs = getSongs(QueryBuilder.queueQuery(new QueryParams(fields, projection,
                null, null, 0, null, 0, 124)));

        // ListUtils.getOrNull takes index 0 of the result, so if several queue rows share a
        // position, only the first is returned.
        return ListUtils.getOrNull(0, songs);
    }

    public final Track getSongAtShufflePosition(int shufflePosition, List<? extends NamedField> fields) {
        // This is the same lookup as getSongAtPosition, filtered on SHUFFLE_POSITION instead.
        Projection projection = MediaUtils.andOf(MediaUtils.equalsCondition(QueueColumn.SHUFFLE_POSITION,
                shufflePosition));

        List<Track> songs = getSongs(QueryBuilder.queueQuery(new QueryParams(fields, projection,
                null, null, 0, null, 0, 124)));

        return ListUtils.getOrNull(0, songs);
    }
}
