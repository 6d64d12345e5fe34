package app.fentebex

import android.content.Context
import app.executor.MediaCommandTask
import app.helpers.LogTagged
import app.library.dao.FenteBexDao
import app.library.dao.TrackRepository
import app.media.Track
import app.paging.ScrollerRunnable
import app.playback.LifecycleHost
import app.queue4.QueueManager
import app.util3.DebugLog
import data.model.Marker
import prirelor.gmmp.data.database.GMDatabase
import java.util.concurrent.ExecutorService

/**
 * Auto DJ (shuffle mode 2): keeps the play queue stocked with tracks drawn at random from a pool
 * held in the database. The pool is filled from the configured selection (FenteBexConfig), tracks
 * not played in the last two weeks first; drawn tracks leave the pool until it is filled again.
 */
class FenteBexManager(val executor: ExecutorService, val queue: QueueManager) : LifecycleHost(), LogTagged {
    /** The selection, the sizes and the flags the service sets. */
    val config = FenteBexConfig()

    /** The same settings, under the name the pool task reads them by. */
    @JvmField
    val settings: FenteBexConfig = config

    /** The track pool. Null until onCreate has run. */
    @JvmField
    var trackDao: FenteBexDao? = null

    /** The library's tracks, for the selection. */
    var libraryDao: TrackRepository? = null

    var database: GMDatabase? = null

    /** The pool, under the service's name. */
    val dao: FenteBexDao
        get() = trackDao!!

    override fun onCreate(context: Context) {
        // The database is built once; later calls reuse GMDatabase.instance.
        val instance = GMDatabase.getInstance(context)
        database = instance
        trackDao = instance.getAlbumDao()
        libraryDao = instance.getLyricsDao()
    }

    /**
     * Fills the pool again from the selection, in random order. Tracks played in the last two
     * weeks are left out unless nothing else qualifies.
     */
    fun populateDatabase() {
        val library = libraryDao!!
        var tracks = library.getTrackIds(config.createPlaylist(true))
        if (tracks.isEmpty()) {
            tracks = library.getTrackIds(config.createPlaylist(false))
        }
        val markers = ArrayList<Marker>(tracks.size)
        for (track in tracks.shuffled()) {
            markers.add(Marker(track.id))
        }
        DebugLog.warn("Auto DJ", "Filling the track pool with " + markers.size + " tracks")
        // The old pool is deleted and the new one inserted in one transaction.
        database!!.runInTransaction(MediaCommandTask(1, this, markers))
    }

    /** Forgets what Auto DJ queued before: the play queue starts empty. */
    fun resetHistory() {
        queue.reset()
    }

    /** Starts an Auto DJ queue: fills the pool when it runs short, then queues the first tracks. */
    fun loadInitial() {
        if (dao.count() < config.trackLimit) {
            populateDatabase()
        }
        enqueueTracks(config.initialTrackCount)
        queue.position = 1
    }

    /**
     * Queues more tracks when fewer than the configured number remain ahead of the current one,
     * after building the pool again if the service asked for it. The pool is topped up afterwards
     * on the executor.
     */
    fun refill() {
        if (config.pendingReset) {
            config.pendingReset = false
            dao.deleteAll()
            populateDatabase()
        }
        val ahead = queue.queueSize - queue.position
        // With the setting at 5 and 2 tracks ahead, 3 more are queued.
        if (ahead < config.upcomingTrackCount) {
            enqueueTracks(config.upcomingTrackCount - ahead)
        }
        executor.submit(ScrollerRunnable(this, 2))
    }

    /** Draws tracks from the pool (filling it again when it runs short) and queues them. */
    private fun enqueueTracks(count: Int) {
        if (count <= 0) return
        var picks = dao.getRandomTracks(count)
        if (picks.size < count) {
            populateDatabase()
            picks = dao.getRandomTracks(count)
        }
        // Drawn tracks leave the pool, so they are not drawn again until it is filled again.
        dao.delete(picks)
        queue.enqueueAll(picks.map { Track(it.id) })
    }
}
