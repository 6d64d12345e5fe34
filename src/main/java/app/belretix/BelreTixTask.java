/*
 * Keeps the playback queue stocked with whole albums drawn from a shuffle pool held in the
 * database. onCreate must run first, because it binds the three DAOs that every other method
 * reads. topUpQueue counts the distinct albums at or after the current queue position, compares
 * that with a target capped by the pool's size, and asks enqueueAlbums for the shortfall.
 * enqueueAlbums takes pool entries and deletes them from the pool, refilling it through
 * enqueueAllAlbums when too few remain. It then expands each album into its tracks, appends them
 * to the queue and submits a follow-up task to the executor.
 */
package app.belretix;

import app.library.dao.AlbumDao;
import app.library.dao.BelreTixDao;
import app.library.dao.TrackRepository;
import app.media.AppUtils;
import app.media.Release;
import app.media.Track;
import app.media.Track2;
import app.playback.LifecycleHost;
import app.queue4.QueueManager;
import app.query.CountAggregateField;
import app.query.QueueColumn;
import app.query.TrackColumn;
import app.coroutine.MediaUtils;
import app.util3.DebugLog;
import kotlin.reflect.KProperty;
import kotlin.collections.EmptyList;
import preferences.IntPreference;
import query.QueryBuilder;
import query.QueryGroupBy;
import query.QueryParams;
import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.collections.ListUtils;
import data.model.Cursor2;
import query.EmptyProjection;
import prirelor.gmmp.data.database.GMDatabase;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import tasks.TaskRunnable;

public final class BelreTixTask extends LifecycleHost {
    public final ExecutorService executor;
    public final QueueManager playbackController;
    public final BelreTixSettings settings;
    /**
     * These stay null until onCreate assigns them, so no other method may run before it.
     */
    public TrackRepository trackDao;
    public AlbumDao albumDao;
    public BelreTixDao playlistDao;

    public BelreTixTask(ExecutorService executor, QueueManager playbackController) {
        this.executor = executor;
        this.playbackController = playbackController;
        this.settings = new BelreTixSettings();
    }

    // Enqueues more albums when fewer than the configured number of albums remain ahead in the queue.
    public final void topUpQueue() {
        QueueManager playbackController = this.playbackController;
        int position = playbackController.getPosition();
        // In shuffle mode the shuffle position is compared, so "ahead" follows the order the queue
        // will actually play.
        QueueColumn column = playbackController.isShuffle() ? QueueColumn.SHUFFLE_POSITION : QueueColumn.TRACK_POSITION;
        // The condition keeps rows at or after the current position, including the current one,
        // and the grouping by album id turns each result row into one album.
        QueryParams queryParams = new QueryParams(EmptyList.INSTANCE, MediaUtils.greaterOrEqualCondition(column, Integer.valueOf(position)), null,
                new QueryGroupBy(AppUtils.wrapInList(TrackColumn.ALBUM_ID), new EmptyProjection(), false), 0, null, 0, 116);
        // The row count is the number of distinct albums still ahead, counting the current one.
        int size = playbackController.getQueueDao().getSongs(QueryBuilder.queueQuery(queryParams)).size();
        BelreTixSettings belreTixSettings = this.settings;
        KProperty<Object>[] propertyRefs = BelreTixSettings.propertyRefs;
        KProperty<Object> upcomingAlbumsProperty = propertyRefs[1];
        IntPreference preferences = belreTixSettings.preferences;
        // With the setting at 5 and 2 albums ahead, 3 more are enqueued. A library of fewer albums
        // (those the pool takes) than the setting aims at all of them, so the top-up ends.
        int wanted = Math.min(preferences.getValue(upcomingAlbumsProperty), CollectionUtils.sizeHint(poolAlbums()));
        if (size < wanted) {
            enqueueAlbums(wanted - size);
        }
    }

    private Iterable<Release> poolAlbums() {
        TrackColumn albumIdColumn;
        // blockingFirst waits for the query's first result. Grouping by album id with a track
        // count of at least minTracksPerAlbum keeps albums with fewer tracks out of the pool.
        return (Iterable) albumDao.observeQuery(QueryBuilder.albumsQuery(new QueryParams(EmptyList.INSTANCE, null, null,
                new QueryGroupBy(AppUtils.wrapInList(albumIdColumn = TrackColumn.ALBUM_ID),
                        MediaUtils.greaterOrEqualCondition(new CountAggregateField(albumIdColumn), Integer.valueOf(this.settings.minTracksPerAlbum)), false),
                0, null, 0, 118))).blockingFirst();
    }

    // Refills the shuffle pool with every album that has enough tracks.
    public final void enqueueAllAlbums() {
        Iterable<Release> iterable = poolAlbums();
        ArrayList arrayList = new ArrayList(CollectionUtils.sizeHint(iterable));
        for (Release album : iterable) {
            arrayList.add(new Cursor2(album.id));
        }
        // An empty insert is skipped when no album qualifies.
        if (!arrayList.isEmpty()) {
            this.playlistDao.insert(arrayList);
        }
    }

    @Override
    public final void onCreate(final Context context) {
        GMDatabase instance = GMDatabase.getInstance(context);
        // These are the DAOs that topUpQueue, enqueueAlbums and enqueueAllAlbums read.
        this.trackDao = instance.getLyricsDao();
        this.albumDao = instance.getCacheDao();
        this.playlistDao = instance.getPlaylistDao();
    }

    public final void enqueueAlbums(int albumCount) {
        DebugLog.warn("Album Shuffle", "Enqueuing " + albumCount + " albums");
        // The result is copied into a mutable list so that entries fetched after a refill can be
        // appended to it.
        ArrayList list = ListUtils.toMutableList(this.playlistDao.getAlbumShuffles(albumCount));
        // Taken entries are removed so they cannot be picked again until the pool is refilled.
        this.playlistDao.delete(list);
        if (list.size() < albumCount) {
            // The pool ran short: refill it and take the remaining albums.
            enqueueAllAlbums();
            // For example, asking for 3 and getting 1 refills the pool, then fetches 3 - 1 = 2
            // more.
            List<Cursor2> albumShuffles = this.playlistDao.getAlbumShuffles(albumCount - list.size());
            this.playlistDao.delete(albumShuffles);
            list.addAll(albumShuffles);
        }
        ArrayList tracks = new ArrayList();
        for (Object item : list) {
            Cursor2 entry = (Cursor2) item;
            // Each album's tracks are loaded with a blocking read and appended in album order.
            CollectionsKt.addAll(tracks, (Iterable) this.trackDao.observeTracksByAlbum(entry.id).blockingFirst());
        }
        final ArrayList queueTracks = new ArrayList(CollectionUtils.sizeHint(tracks));
        for (Object item : tracks) {
            Track2 track = (Track2) item;
            // Only the track id carries over into the queue entry.
            queueTracks.add(new Track(track.id));
        }
        this.playbackController.enqueueAll(queueTracks);
        this.executor.submit(new TaskRunnable(this, 1));
    }
}
