package prirelor.gmmp.playback.service

import android.content.Context
import android.media.AudioManager
import app.cast2.AudioSource
import app.event.ConnectionHolder
import app.event.CountEvent
import app.event.CurrentTrackEvent
import app.event.FileListEvent2
import app.event.GenericEvent
import app.event.IndexHolder
import app.event.IntPair
import app.event.MessageEvent
import app.event.NameHolder
import app.event.QueryHolder
import app.event.QueueIndexEvent
import app.event.SeekPosition
import app.event.ValueEvent
import app.media.CueTrack
import app.media.Playable
import app.media.Track
import app.media.Track2
import app.queue4.QueueManager
import app.library.dao.AlbumDao
import app.library.dao.QueueDao
import app.library.dao.TrackRepository
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.rxjava3.core.Flowable
import query.QueryParams
import query.QueryWhereClause
import mediasession.MediaSessionCallback
import app.notification.MusicNotificationController
import app.library.dao.FenteBexDao
import app.bookmark.settings.FileFilter2
import app.belretix.BelreTixSettings
import app.belretix.BelreTixTask
import app.core.ComponentKey
import app.core.LicenseChecker
import ui.nowplaying.NowPlayingPresenter
import app.query.NamedField
import app.util.FolderScanner
import app.util.TrackRatingUtil
import autodispose2.ObservableSubscribeProxy
import data.model.QueueItem
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import optional.Preference2
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.main.StorageAccessRequestEvent
import provider.IntArraySource
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Collections

/*
 * The music service's view of the classes it works with. The service names the queue, the tracks,
 * the events and the folder scanner by what they mean; the members below map those names onto the
 * members the classes have.
 */

// --- queue

internal fun QueueManager.currentPosition(): Int = position

internal fun QueueManager.getTrack(position: Int, fields: List<NamedField>?): Track? = loadTrack(position, fields)

internal val QueueManager.size: Int get() = queueSize

internal fun QueueManager.clear() = reset()

internal fun QueueManager.add(track: Playable) = enqueue(track)

internal fun QueueManager.setPosition(position: Int) {
    this.position = position
}

internal fun QueueManager.isShuffled(): Boolean = isShuffle

internal fun QueueManager.shuffleState() = shuffleSetting

internal fun QueueManager.shuffle() = shuffleQueue()

internal fun QueueManager.unshuffle() = unshuffleQueue()

internal fun QueueManager.appendTracks(tracks: List<Playable>) = enqueueAll(tracks)

/** Runs a queue rewrite (reset and refill) in one database transaction. */
internal fun QueueManager.replaceAll(action: Function0<*>) = runInTransaction { action.invoke() }

/**
 * Keeps the first queue entry of every track and removes the later ones, then numbers the queue
 * again from 1. Returns how many entries went.
 */
internal fun QueueManager.removeDuplicates(): Int {
    val items = queueDao.loadQueue()
    items.sortBy { if (isShuffle) it.shufflePosition else it.position }
    val current = loadCurrent()
    val seen = HashSet<Long>()
    val duplicates = items.filter { !seen.add(it.trackId) }
    if (duplicates.isEmpty()) return 0
    val db = database.openHelper.writableDatabase
    database.runInTransaction {
        for (item in duplicates) {
            db.execSQL("DELETE FROM queue_table WHERE queue_id = ?", arrayOf<Any>(item.id))
        }
        queueDao.renumberQueue()
    }
    queueSize -= duplicates.size
    // The entry playing now keeps its place: the first entry of its track is current again.
    val remaining = queueDao.loadQueue()
    val match = remaining.firstOrNull { it.trackId == current?.id }
    if (match != null) {
        position = if (isShuffle) match.shufflePosition else match.position
    }
    return duplicates.size
}

/** Runs a queue action (a function of the database) in one transaction. */
internal fun runQueueTransaction(database: GMDatabase, action: (GMDatabase) -> Any?) {
    database.runInTransaction { action(database) }
}

/** Queue action 5: the tracks in random order replace the queue, which is then marked shuffled. */
internal class ShuffledQueueAction(private val queue: QueueManager, private val tracks: List<Playable>) : Runnable {
    override fun run() {
        val shuffled = ArrayList(tracks)
        Collections.shuffle(shuffled)
        queue.reset()
        queue.enqueueAll(shuffled)
        queue.shuffleQueue()
    }
}

/** The tracks read for an empty queue at startup, handed on as they are (ServiceAction picks one). */
internal object StartupTrackMapper : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(tracks: Any): Any = tracks
}

// --- queue rows read as tracks: the queue query fills these Track fields with the queue columns

internal fun Track.getQueuePosition(): Int = effectiveTrackNo

internal val Track.position: Int get() = fallbackTrackNo

internal val Track.shufflePosition: Int get() = trackNoOverride

internal val Track.entryId: Long get() = fileOffset

internal val Track.albumId: Long get() = rating

internal var QueueItem.entryId: Long
    get() = id
    set(value) {
        id = value
    }

internal val Track2.trackNumber: Int get() = trackNo

internal fun Playable.getDisplayName(): String? = name

/** Where a cue track starts in its file: its own INDEX 01 among the starts of the file's tracks. */
internal fun CueTrack.getStartOffset(): Int {
    val indexes = cueIndexes ?: return 0
    return indexes.getOrNull(cueTrackNo - 1) ?: indexes.firstOrNull() ?: 0
}

internal fun IntArraySource.getChapterMarks(): IntArray? = indices

internal var AudioSource.trackNumber: Int
    get() = trackNo
    set(value) {
        trackNo = value
    }

// --- events

internal val CurrentTrackEvent.track: Track2? get() = currentTrack

internal val ConnectionHolder.album get() = connection

internal val IndexHolder.code: Int get() = index

internal val IntPair.from: Int get() = width

internal val IntPair.to: Int get() = height

internal val CountEvent.mode: Int get() = count

internal val QueueIndexEvent.mode: Int get() = index

internal var SeekPosition.state: Int
    get() = position
    set(value) {
        position = value
    }

internal val ValueEvent.position: Int get() = value

@Suppress("UNCHECKED_CAST")
internal val FileListEvent2.positions: List<Int> get() = files as List<Int>

internal val QueryHolder.path: String get() = query

internal val NameHolder.path: String get() = name

internal val GenericEvent.command: Int get() = action

internal val GenericEvent.argument: Any? get() = data

// --- folders

internal fun FolderScanner.findNextFolder(file: File): File? = findFileFor(file)

internal fun FolderScanner.findNextSibling(parent: File?, file: File?): File? =
    if (parent == null) null else findNextInFolder(parent, file)

internal val FolderScanner.roots: List<File> get() = scanFolders

internal fun FolderScanner.findPreviousFolder(folder: File?, recursive: Boolean, deep: Boolean, first: Boolean): File? =
    if (folder == null) null else findMatchingFolder(folder, recursive, deep, first)

internal fun FolderScanner.hasSubfolders(folder: File?): Boolean = folder != null && isScanFolder(folder)

internal fun FolderScanner.lastDescendant(folder: File?, forward: Boolean): File? =
    if (folder == null) null else findFirstFileIn(folder, forward)

internal fun FolderScanner.rootIndex(folder: File?): Int = if (folder == null) -1 else indexOfScanFolder(folder)

internal fun FolderScanner.findLastFolder(parent: File, file: File?, forward: Boolean, deep: Boolean): File? =
    findPlayableFile(parent, file, forward, deep)

// --- small helpers

internal object PreferenceUtils {
    /** Stores value unless the preference holds it already; true when it changed. */
    fun <T : Any> setIfChanged(preference: Preference2<T>, value: T): Boolean {
        if (preference.value == value) return false
        preference.value = value
        return true
    }
}

internal object RxSubscriptions {
    fun <T : Any> subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>, source: ObservableSubscribeProxy<T>): Disposable =
        source.subscribe(onNext, onError)
}

/** Orders queue rows by shuffle position. */
@Suppress("UNUSED_PARAMETER", "FunctionName")
internal fun ShuffleComparators(kind: Int): Comparator<QueueItem> = compareBy { it.shufflePosition }

/** Orders queue rows by position. */
@Suppress("UNUSED_PARAMETER", "FunctionName")
internal fun PositionComparators(kind: Int): Comparator<QueueItem> = compareBy { it.position }

@Suppress("UNUSED_PARAMETER", "FunctionName")
internal fun ToStringFunction(kind: Int): (Long) -> CharSequence = { it.toString() }

internal object Volume {
    /** Raises (direction > 0) or lowers the music volume one step, showing the system volume bar. */
    fun adjust(audioManager: AudioManager, direction: Int) {
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            if (direction > 0) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER,
            AudioManager.FLAG_SHOW_UI
        )
    }
}

// --- rating the current track (commands 301 rating up, 302 rating down)

/** Reads the track's rating step: the track as it is (its rating in half stars, 0 to 10). */
internal class RatingLoader(@Suppress("unused") private val context: Context) :
    io.reactivex.rxjava3.functions.Function<Track2, Track2> {
    override fun apply(track: Track2): Track2 = track
}

/**
 * Moves the track's rating one star up or down (two half stars, kept within 0 to 10), stores it in
 * the library and the file's tag, and says what it became.
 */
internal class RatingStepCallback(private val up: Boolean, private val service: MusicService) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val track = value as Track2
        val rating = (track.rating + if (up) 2 else -2).coerceIn(0, 10)
        TrackRatingUtil.rateTrackById(service.applicationContext, track.id, rating)
        track.rating = rating
        val label = service.getString(prirelor.gmmp.R.string.rating)
        EventBus.getDefault().post(MessageEvent("$label: ${rating / 2.0f}"))
    }
}

/** The current file can't be written: asks the main screen for storage access. */
internal class StorageAccessTask : Runnable {
    override fun run() {
        EventBus.getDefault().post(StorageAccessRequestEvent())
    }
}

// --- components registered under the service's names

/** Now playing (NowPlayingPresenter): posts the current track again from the library and loads its art. */
internal fun NowPlayingPresenter.update(track: Playable, refreshOnly: Boolean) = refreshTrackArt(track, refreshOnly)

/** Now playing: posts the track that plays next (sticky TrackHolder; null when none). */
internal fun NowPlayingPresenter.setNextTrack(track: Playable?) = postCurrentTrack(track)

/** Now playing: the art colours of a track from its art path; null falls back to the theme's colours. */
internal fun NowPlayingPresenter.setTrack(track: Playable, artPath: String?) = loadTrackArt(track, artPath)

/** Album shuffle (BelreTixTask): the play queue the albums go into. */
internal val BelreTixTask.queue: QueueManager get() = playbackController

/** Album shuffle: enqueues the given number of albums from the shuffle pool. */
internal fun BelreTixTask.loadAlbums(albumCount: Int) = enqueueAlbums(albumCount)

/** Album shuffle: tops the queue up when fewer albums than configured remain ahead. */
internal fun BelreTixTask.refill() = topUpQueue()

/** The number of albums an album-shuffle queue starts with. */
internal val BelreTixSettings.albumCount: Int get() = initialSize

/** The key the licence component (signature guard) is registered under. */
internal val LicenseChecker.Companion.KEY: ComponentKey get() = ComponentKey(LicenseChecker::class)

/** Signature guard: records the detected modification (the licence check's refresh). */
internal fun LicenseChecker.disable() = refresh()

/** Auto DJ: empties the track pool. */
internal fun FenteBexDao.clear() = deleteAll()

/** Resume (FileFilter2): the stored position of a track that keeps one, else 0. */
internal fun FileFilter2.getResumePosition(track: Playable): Int = getCount(track)

/** Notification: builds the first notification (without the track) unless there is one. */
internal fun MusicNotificationController.buildInitialNotification() = buildNotification()

/** Media session: the positions it reports to its clients. */
internal val MediaSessionCallback.positionSubject get() = positionUpdates

// --- the library queries the service runs (on its executor: the observable ones are read once)

/** The result of a query: the first emission of an observable query. */
internal fun <T : Any> Flowable<T>.result(): T = blockingFirst()

/** The result of a query that is read at once: the list as it is. */
internal fun <T> List<T>.result(): List<T> = this

/** The library tracks of a query. */
internal fun TrackRepository.queryTracks(query: QueryParams): Flowable<List<Track2>> = observeTracks(query)

/** The library tracks of a query, read at once. */
internal fun TrackRepository.queryLibraryTracks(query: QueryParams): List<Track2> = getTrackIds(query)

/** The library tracks of an album, in disc and track order. */
internal fun TrackRepository.getAlbumTracks(albumId: Long): Flowable<List<Track2>> = observeTracksByAlbum(albumId)

/** The library tracks matching the given ids (null: no condition), in the given order. */
internal fun TrackRepository.getTracks(
    projection: List<NamedField>,
    trackId: Long? = null,
    albumId: Long? = null,
    searchArtistId: Long? = null,
    genreId: Long? = null,
    artistId: Long? = null,
    orderBy: List<*> = emptyList<Any>()
): Flowable<List<Track2>> =
    TrackRepository.observeTracksFiltered(this, projection, trackId, albumId, searchArtistId, genreId, artistId, orderBy, 0)

/** The track row (with its album id) matching the conditions, or null. */
internal fun TrackRepository.findAlbumRef(vararg conditions: QueryWhereClause): data.model.Track2? = findTrack(*conditions)

/** The albums a track belongs to. */
@Suppress("UNCHECKED_CAST")
internal fun AlbumDao.getAlbumsForTrack(projection: List<NamedField>, trackId: Long): Flowable<List<app.media.Release>> =
    AlbumDao.observeAlbums(this, projection, trackId, null, 4) as Flowable<List<app.media.Release>>

/** The queue entries of a queue query, as tracks. */
internal fun QueueDao.getTracks(query: SupportSQLiteQuery): Flowable<List<Track>> = observeSongs(query)

/** The queue entries of a queue query, read at once. */
internal fun QueueDao.findTracks(query: SupportSQLiteQuery): List<Track> = getSongs(query)
