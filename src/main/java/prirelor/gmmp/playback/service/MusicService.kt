/*
 * Runs the app's media playback service, a MediaBrowserServiceCompat that builds a registry of
 * playback, session, notification, library and shuffle components in onCreate and finds them by
 * class through its getX accessors. EventBus subscribers push most events into eventSubject, which
 * is observed on a single-thread executor, so handleEvent, executeCommand and the queue actions
 * they reach run one at a time in arrival order. A track goes from a queue position through
 * createAudioSource and prepareAudioSource into the player. prepareNextTrack picks the source that
 * follows, from the queue or, past its end, from a QueueFiller's pending list chosen by the
 * end-of-queue mode. Play state, stored position and settings live in serviceState, where play
 * state 0, 1 and 2 are set on stop, pause and start. onDestroy completes completionSubject,
 * records the shutdown time that loop detection reads at the next start, and calls onStop on each
 * component.
 */
package prirelor.gmmp.playback.service

import app.tasks.TaskRunnable as StartupTask
import app.media.Release as Album
import app.media.Track2 as LibraryTrack
import app.media.Playable
import app.media.Track
import app.dispatch.SleepTimer
import app.callbacks.SafeRunnable as ShutdownTask
import app.dispatch2.ActionDispatcher as QueueCountCallback
import app.player.CallbackHandler as QueueAction
import app.player.MixedActionFunction as QueueInsertAction
import app.ui.actions.QueueTask as IndexedReplaceAction
import app.ui.actions.AlbumIdTask as PartialReplaceAction
import app.ui.actions.PlaylistTask as QueueReplaceAction
import app.ui.actions.QueueUpdateTask as RestoreQueueAction
import app.ui.actions.ActionHandler as SettingCallback
import app.util.MediaTypeFilter as AudioFileFilter
import app.util.FileComparators
import app.util.FolderScanner
import app.util.ServiceBinder
import app.util.StorageUtil as Storage
import app.logging.logDebug
import app.logging.logError
import app.logging.logInfo
import app.logging.logWarning as logWarn
import app.functions.ActionHandler as PlaybackCallback
import app.files.FileEntry
import app.files.FileEntry as FolderEntry
import app.media3.MediaActions as PlayActions
import app.executor.MediaCommandTask as IntentTask
import prirelor.gmmp.R
import provider.IntArraySource as ChapteredTrack
import app.media.CueTrack
import app.media.controls.ServiceAction as StartupCallback
import query.QueryWhereClause as Condition
import query.QueryWhereGroup as ConditionGroup
import query.QueryGroupBy as GroupBy
import query.QueryOrderBy as OrderBy
import query.QueryBuilder as Queries
import query.QueryParams as Query
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.MaxAggregateField as MaxField
import app.query.MinAggregateField as MinField
import app.query.QueueColumn
import app.query.RandomAggregateField as RandomField
import app.query.TrackColumn
import app.query.NamedField
import app.coroutine.MediaUtils as Where
import app.event.ConnectionHolder as AlbumArtChangedEvent
import app.event.BroadcastEvent
import app.event.ProgressBarEvent as BusyEvent
import app.event.GenericEvent as CommandEvent
import app.event.CurrentTrackEvent
import app.event.QueryHolder as EmbeddedArtChangedEvent
import app.event.IndexHolder as LicenseEvent
import app.event.IntPair as MoveQueueItemEvent
import app.event.PlayableFileEvent as PlayFilesEvent
import app.event.PlayItemsEvent
import app.event.SeekPosition as PlayStateEvent
import app.event.AlbumIndexEvent as PlaybackProgressEvent
import app.event.QueueActionEvent
import app.event.Singleton as QueueChangedEvent
import app.event.QueueRefreshEvent
import app.event.RemoveDuplicatesEvent
import app.event.ValueEvent as RemoveQueueItemEvent
import app.event.FileListEvent2 as RemoveQueueItemsEvent
import app.event.QueueIndexEvent as RepeatModeEvent
import app.event.ResolveItemsEvent
import app.event.CountEvent as ShuffleModeEvent
import prirelor.gmmp.ui.main.ShutdownEvent
import app.nav.screens.ExitScreen
import app.event.NameHolder as TagsChangedEvent
import app.event.MessageEvent as ToastEvent
import app.event.WidgetCommandIntent as WidgetCommandEvent
import app.helpers.ItemSorter as FileQueries
import app.query.SortOrders
import app.collections.ListUtils
import app.helpers.LogTagged
import app.helpers.ObservableUtils as RxUtils
import app.actions.ResourceUtils as AppUtils
import app.util3.DebugLog as AppLog
import app.core.AppResources
import app.core.ServiceConnections
import settings.AppPreferences as Settings
import app.events.EventSubscriber
import app.belretix.BelreTixTask as BelreTixManager
import app.audio.AudioFocusController
import prirelor.gmmp.playback.auto.AutoBrowser
import app.bookmark.settings.FileFilter2 as ResumeManager
import app.scrobble.ScrobbleReceiver as ScrobbleComponent
import app.fentebex.FenteBexManager
import dsp.DspController as AudioEffects
import app.miniplayer.QueueRemovalAction as MoveEntryAction
import app.library4.TrackListCollector as FileResolveAction
import app.library4.MediaLibrary as LibraryController
import app.library4.PlayAlbumAction as LibraryNavigator
import app.core.LicenseComponent
import app.core.SignatureGuard
import app.mediasync.MediaStoreSync as StatsComponent
import app.notification.NotificationController
import app.cast2.AudioPlayerController
import app.cast2.AudioSource
import app.cast2.PlaybackManager
import data.model.QueueItem as QueueEntry
import ui.nowplaying.NowPlayingPresenter as NowPlayingManager
import app.queue4.FillQueueAction
import app.queue4.InsertTrackAction
import app.queue4.QueueFiller
import app.queue4.QueueManager
import audio.AudioStateMonitor as HistoryRecorder
import app.albums2.EmptyQuery as AlbumPlayOptions
import app.widget.WidgetUpdater
import app.playback.MarkPlayedTask
import app.playback.MusicServiceConnection
import app.playback.LifecycleCallbacks as ServiceComponent
import app.playback.PlaybackSettings as ServiceState
import app.playback.WakeLockManager
import mediasession.MediaSessionManager

import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat

import prirelor.gmmp.data.database.GMDatabase

import java.io.File
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref
import kotlin.random.Random

import org.greenrobot.eventbus.ThreadMode

import androidx.media.MediaBrowserServiceCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.ScopeProvider
import autodispose2.autoDispose
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import io.reactivex.rxjava3.subjects.CompletableSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import app.media2.MediaHelpers
import androidx.core.app.ServiceCompat
import androidx.core.app.NotificationManagerCompat
import android.content.pm.ServiceInfo

/**
 * getDestroySignal and getDestroySubject both hand out completionSubject, so the scope that
 * autoDispose(this) uses throughout the class is tied to that subject, which completes in
 * onDestroy.
 */
class MusicService : MediaBrowserServiceCompat(), LogTagged, EventSubscriber, LifecycleSource {

    /**
     * Assigned in initializeService before any component that takes it is built. Reading it before
     * then throws, as with any unset lateinit property.
     */
    lateinit var queueManager: QueueManager

    /**
     * Assigned near the end of initializeService. stopPlayback, pausePlayback and the start paths
     * all use it, so an exception thrown earlier in initializeService leaves them unable to run.
     */
    lateinit var wakeLockManager: WakeLockManager

    /**
     * Returned by onBind when the MediaBrowserServiceCompat base class returns no binder for the
     * intent.
     */
    val binder = ServiceBinder<MusicService>(this)

    val serviceState = ServiceState()

    /**
     * Filled by initializeService. Every accessor such as getPlayer or getFenteBex looks a
     * component up by its class and casts it, so a lookup only works after the matching register
     * call has run.
     */
    val components: ComponentRegistry

    /**
     * Has a single thread, so handled events, the startup task, MarkPlayedTask, SkipTask, intent
     * tasks and the shutdown task never overlap. The same executor is also passed to several
     * components.
     */
    val executor: ExecutorService

    /**
     * Each EventBus subscriber below forwards its event here, and initializeService observes the
     * subject on the executor, so events are handled one at a time.
     */
    val eventSubject: PublishSubject<Any>

    /**
     * Completes in onDestroy. It is both the destroy signal and the destroy subject, so
     * autoDispose subscriptions end with it.
     */
    val completionSubject: CompletableSubject

    /**
     * Holds the one live queue-count subscription. Each QueueRefreshEvent disposes the old one
     * before creating a new one.
     */
    private var queueCountDisposable: Disposable? = null

    /**
     * The registry's list and map are created before the constructor finishes, so register can be
     * called safely once initializeService runs.
     */
    init {
        val registry = ComponentRegistry()
        registry.items = ArrayList()
        registry.itemsByType = LinkedHashMap()
        components = registry
        executor = Executors.newSingleThreadExecutor()
        eventSubject = PublishSubject.create()
        completionSubject = CompletableSubject.create()
    }

    /**
     * A marker with no data. handleEvent answers it by running onServiceStartup, and
     * stopPlayback(false) posts one to reload the current track.
     */
    class ServiceStartupEvent

    companion object {
        /** The service's default mode value (read by its tasks, not acted on). */
        const val DEFAULT_MODE = 0


        /**
         * Picks the singular message only for a count of exactly 1. Any other count, 0 included,
         * uses the formatted plural, for example 7 gives the enqueued_many text with 7.
         */
        @JvmStatic
        fun showQueueToast(count: Int) {
            val message = if (count == 1) {
                AppUtils.getString(R.string.enqueued_one)
            } else {
                AppUtils.getFormattedString(R.string.enqueued_many, count)
            }
            EventBus.getDefault().post(ToastEvent(message))
        }

        /**
         * Chooses and installs the source the player moves to after the current one. It runs after
         * nearly every queue or mode change, so the next source always matches the queue, the
         * repeat mode and the shuffle mode.
         */
        @JvmStatic
        fun prepareNextTrack(service: MusicService) {
            // Single-source mode never preloads a next source. A transition in progress keeps its
            // source; completeTransition prepares the next one.
            if (service.getPlayer().singleSourceMode || service.getPlayer().state.isSeeking) return
            val state = service.serviceState
            // With stop-after-each-track on, the next slot is cleared so playback ends after the
            // current track. The true flag marks the next-source slot, as the log text says, while
            // prepareAudioSource passes false for the current source.
            if (state.stopAfterEachTrack.value.value as Boolean) {
                service.logDebug("Stop after each track is enabled so setting next audio source to null")
                service.getPlayer().setAudioSource(null, true)
                return
            }
            // Repeat mode 2 prepares the current position again. For example, at position 4 repeat
            // mode 2 asks for track 4, while any other mode asks for track 5.
            val repeatMode = (state.repeatMode().value as Number).toInt()
            val queue = service.queueManager
            val position = if (repeatMode == 2) queue.currentPosition() else queue.currentPosition() + 1
            val nextTrack = queue.getTrack(position, listOf(AlbumColumn.ALBUM))
            var source: AudioSource? = if (nextTrack == null) null else service.createAudioSource(nextTrack)
            // When the chosen source equals the player's next source, the method returns without
            // resetting it, so the next source is not rebuilt on every call.
            if (source != null && source == service.getPlayer().nextSource) return

            // The queue has nothing after the current position, so the end-of-queue mode decides
            // what comes next. Modes 12 and 13, and shuffle modes 2 and 3, skip the filler here
            // and leave next null.
            if (source == null) {
                val mode = service.getEndOfQueueMode()
                var next: Playable? = null
                if (mode != 12 && mode != 13 &&
                    (state.shuffleMode().value as Number).toInt().let { it != 2 && it != 3 }
                ) {
                    val filler = service.components.get(QueueFiller::class) as QueueFiller
                    val pending = filler.pendingTracks
                    // The pending list and nextIndex are reset on each call, so pending only ever
                    // holds what this call found. handleEndOfQueue later moves pending into the
                    // queue, or in mode 3 reads nextIndex.
                    pending.clear()
                    filler.nextIndex = -1
                    val empty = emptyList<NamedField>()
                    // Mode 15 takes its candidates from the current queue, in the else branch
                    // below. Every other mode is chosen in this when block.
                    if (mode != 15) {
                        val library = filler.libraryController
                        val fillerQueue = filler.queue
                        when (mode) {
                            // Mode 2 loads every library track into pending and uses the first one
                            // as the next source.
                            2 -> {
                                val tracks = filler.trackDao.queryTracks(Query(empty))
                                pending.addAll((tracks.result() as Iterable<Playable>).toList())
                                next = pending.firstOrNull() as Playable?
                            }
                            // Mode 3 points back to the first queue entry. nextIndex becomes 1, so
                            // handleEndOfQueue sets the filler queue to position 1.
                            3 -> {
                                filler.nextIndex = 1
                                next = fillerQueue.getTrack(1, null)
                            }
                            4 -> {
                                // Look for a recently played album, widening the time window step by step
                                val albumDao = filler.albumDao
                                val threeMonths = Calendar.getInstance()
                                threeMonths.add(Calendar.MONTH, -3)
                                val oneMonth = Calendar.getInstance()
                                oneMonth.add(Calendar.MONTH, -1)
                                val twoWeeks = Calendar.getInstance()
                                twoWeeks.add(Calendar.WEEK_OF_YEAR, -2)
                                val oneWeek = Calendar.getInstance()
                                oneWeek.add(Calendar.WEEK_OF_YEAR, -1)
                                val threeDays = Calendar.getInstance()
                                threeDays.add(Calendar.DAY_OF_YEAR, -3)
                                var albums: List<*> = empty
                                // Tries thresholds from three months ago, one month, two weeks,
                                // one week and three days, then the current time, and stops at the
                                // first query that returns an album. Each query picks one random
                                // album whose latest last-played time is after the threshold.
                                for (calendar in listOf(threeMonths, oneMonth, twoWeeks, oneWeek, threeDays, Calendar.getInstance())) {
                                    val timeInMillis = calendar.timeInMillis
                                    val lastPlayed = TrackColumn.LAST_PLAYED
                                    val projection = listOf(MaxField(lastPlayed))
                                    // The HAVING-style condition on the album group compares the
                                    // album's highest last-played time with the threshold in
                                    // milliseconds.
                                    val groupBy = GroupBy(listOf(AlbumColumn.ID), Condition(MaxField(lastPlayed), ">", timeInMillis))
                                    val orderBy = listOf(OrderBy(RandomField(), false))
                                    albums = albumDao.queryAlbums(
                                        Query(projection, orderBy = orderBy, groupBy = groupBy, limit = 1)
                                    ).result()
                                    if (albums.isNotEmpty()) {
                                        break
                                    }
                                }
                                val album = albums.firstOrNull() as Album?
                                if (album != null) {
                                    // When a matching album exists, all of its tracks go into
                                    // pending in the order SortOrders builds, and the first one
                                    // becomes the next source.
                                    val order = SortOrders.create(4, 6, false)
                                    pending.addAll(
                                        filler.trackDao.getTracks(empty, albumId = album.id, orderBy = order).result() as Collection<Playable>
                                    )
                                }
                                next = pending.firstOrNull() as Playable?
                            }
                            // Mode 5 continues through the album of the current track, starting
                            // with the track after the current one.
                            5 -> {
                                val current = fillerQueue.loadCurrent()
                                if (current != null) {
                                    val trackId = current.id
                                    val album = (filler.albumDao.getAlbumsForTrack(empty, trackId).result() as List<*>).firstOrNull() as Album?
                                    if (album != null) {
                                        pending.addAll(
                                            filler.trackDao.getTracks(
                                                empty,
                                                albumId = album.id,
                                                orderBy = SortOrders.create(4, 6, false)
                                            ).result() as Collection<Playable>
                                        )
                                        val size = pending.size
                                        // Finds the current track inside its album. For a 10-track
                                        // album where the current track is at index 3, next is
                                        // index 4 and nextIndex is 5, the 1-based place of that
                                        // next track.
                                        for (i in 0 until size) {
                                            if ((pending[i] as Playable).id == trackId) {
                                                next = pending.getOrNull(i + 1) as Playable?
                                                filler.nextIndex = i + 2
                                                break
                                            }
                                        }
                                        // If the current track is last in its album, or was not
                                        // found, pending is emptied again so handleEndOfQueue sees
                                        // nothing to add.
                                        if (next == null) {
                                            pending.clear()
                                            filler.nextIndex = -1
                                        }
                                    }
                                }
                            }
                            // Mode 6 moves to the folder FolderScanner returns after the current
                            // track's path, sorts its media with sortMedia and resolves the files
                            // to tracks.
                            6 -> {
                                val current = fillerQueue.loadCurrent()
                                if (current != null) {
                                    val folder = FolderScanner().findNextFolder(File(current.path))
                                    val items = if (folder != null) {
                                        FileQueries.sortMedia(5, null, listOf(FolderEntry(folder, null)), false)
                                    } else {
                                        null
                                    }
                                    if (items != null && items.isNotEmpty()) {
                                        pending.addAll(library.resolveTracks(items, false))
                                    }
                                }
                                next = pending.firstOrNull() as Playable?
                            }
                            // Mode 7 takes the file after the current one in its own folder,
                            // searching from the absolute path.
                            7 -> {
                                val current = fillerQueue.loadCurrent()
                                if (current != null) {
                                    val scanner = FolderScanner()
                                    val absoluteFile = File(current.path).absoluteFile
                                    var file = scanner.findNextSibling(absoluteFile.parentFile, absoluteFile)
                                    // With no later file in the folder, the search restarts inside
                                    // the last scan root with no starting file.
                                    if (file == null) {
                                        val roots = scanner.roots
                                        if (roots.isNotEmpty()) {
                                            file = scanner.findNextSibling(roots.last(), null)
                                        }
                                    }
                                    val entry = if (file != null) FileEntry(file, null) else null
                                    if (entry != null) {
                                        pending.addAll(library.resolveTracks(listOf(entry), false))
                                    }
                                }
                                next = pending.firstOrNull() as Playable?
                            }
                            8, 9 -> {
                                val current = fillerQueue.loadCurrent()
                                if (current != null) {
                                    // Modes 8 and 9 queue the album after the current one in the
                                    // full album list. Mode 8 orders by album name, and mode 9
                                    // by artist then album.
                                    val albumRef = filler.trackDao.findAlbumRef(Where.equalTo(TrackColumn.ID, current.id))
                                    if (albumRef != null) {
                                        val albumId = albumRef.albumId
                                        val order = if (mode == 8) {
                                            listOf(OrderBy(AlbumColumn.ALBUM, false))
                                        } else {
                                            listOf(OrderBy(ArtistColumn.ARTIST, false), OrderBy(AlbumColumn.ALBUM, false))
                                        }
                                        val albums = filler.albumDao.queryAlbums(
                                            Query(listOf(AlbumColumn.ALBUM), orderBy = order)
                                        ).result() as List<Album>
                                        // indexOfFirst returns -1 when the current album is
                                        // missing from the list, so getOrNull(0) picks the first
                                        // album in that order. After the last album getOrNull
                                        // returns null and pending stays empty.
                                        val index = albums.indexOfFirst { it.id == albumId }
                                        val nextAlbum = albums.getOrNull(index + 1)
                                        if (nextAlbum != null) {
                                            pending.addAll(filler.trackDao.getAlbumTracks(nextAlbum.id).result() as Collection<Playable>)
                                        }
                                    }
                                }
                                next = pending.firstOrNull() as Playable?
                            }
                            // Mode 10 queues the audio files that come after the current file in
                            // the same folder.
                            10 -> {
                                val current = fillerQueue.loadCurrent()
                                if (current != null) {
                                    val file = File(current.path)
                                    val parentFile = file.parentFile
                                    next = null
                                    if (parentFile != null) {
                                        val files = parentFile.listFiles(AudioFileFilter(true, false, false, false))
                                        if (files != null) {
                                            // Sorting by name, ignoring case, sets the order used
                                            // to find what follows. For example, b.mp3 in a folder
                                            // of A.mp3, b.mp3 and C.mp3 is followed by C.mp3 only.
                                            Arrays.sort(files, compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
                                            // File equality compares paths, so the current file is
                                            // found only when its path matches the listed entry.
                                            // An index of -1 leaves pending empty.
                                            val index = files.indexOf(file)
                                            if (index >= 0) {
                                                val start = index + 1
                                                if (start < files.size) {
                                                    val following = files.asList().subList(start, files.size)
                                                    pending.addAll(library.resolveTracks(following.map { FileEntry(it, null) }, false))
                                                }
                                            }
                                            next = pending.firstOrNull() as Playable?
                                        }
                                    }
                                } else {
                                    // With no current track, pending was cleared at the top, so
                                    // next is always null here.
                                    next = pending.firstOrNull() as Playable?
                                }
                            }
                            // Mode 11 adds one track picked at random from the whole library.
                            11 -> {
                                val tracks = filler.trackDao.queryTracks(
                                    Query(empty, orderBy = listOf(OrderBy(RandomField(), false)), limit = 1)
                                ).result() as List<Playable>
                                pending.addAll(tracks)
                                next = pending.firstOrNull() as Playable?
                            }
                            else -> next = null
                        }
                    } else {
                        // Mode 15 fills pending from the queue table itself, through a queue query
                        // with no projection.
                        val tracks = filler.queueDao.getTracks(Queries.queueQuery(Query(empty)))
                        pending.addAll((tracks.result() as Iterable<Playable>).toList())
                        next = pending.firstOrNull() as Playable?
                    }
                }
                // When no candidate was found, source stays null and the player's next slot is
                // cleared below.
                source = if (next != null) service.createAudioSource(next) else null
            }
            val name = source?.playable?.getDisplayName()
            service.logDebug("next audio source is $name")
            service.getPlayer().setAudioSource(source, true)
            // Now-playing gets the next track too, or null when nothing follows.
            service.getNowPlaying().setNextTrack(source?.playable)
        }
    }

    /**
     * While playing (state 2) the new track starts at once through playTrackNow. Otherwise it is
     * only loaded, so a paused or stopped player stays silent with the new track ready.
     */
    fun changeTrack(track: Track) {
        if (serviceState.playState.state == 2) {
            playTrackNow(track)
            return
        }
        checkPlayedPercentage()
        resetTrackState(track)
        prepareAudioSource(createAudioSource(track))
        prepareNextTrack(this)
    }

    /**
     * Despite the name, this removes the track before the current position when removePlayedTracks
     * is on. onTrackCompleted and skipToNext call it right after moving forward, so the track just
     * finished is the one removed.
     */
    fun moveToPrevious() {
        if (serviceState.removePlayedTracks) {
            val queue = queueManager
            // With one track or none left, the whole queue is cleared rather than removing a
            // single entry.
            if (queue.size <= 1) {
                queue.clear()
                return
            }
            val previous = queue.getTrack(queue.currentPosition() - 1, null)
            if (previous != null) {
                // Runs the same QueueAction 7 transaction that handleCommand uses to remove a
                // queue item, here on the entry at the current position minus one.
                runQueueTransaction(queue.database, QueueAction(7, queue, previous))
            }
        }
    }

    /**
     * Stopping (0) also resets the stored position to 0. Other states copy the player's current
     * position.
     */
    fun setPlayState(playState: Int) {
        val state = serviceState
        state.playState.state = playState
        if (playState == 0) {
            state.position().value = 0
        } else {
            state.position().value = getPlayer().getPosition()
        }
        // Posted as sticky, so subscribers that register later still get the latest play state.
        EventBus.getDefault().postSticky(state.playState)
    }

    /**
     * The toast appears only when setIfChanged returns true. Mode 1 names the queue, mode 2 the
     * track, and any other value names repeat off.
     */
    fun onPlayModeChanged(event: RepeatModeEvent) {
        val pref = serviceState.repeatMode()
        val mode = event.mode
        if (PreferenceUtils.setIfChanged(pref, mode)) {
            val name = getString(if (mode != 1) (if (mode != 2) R.string.repeat_mode_off else R.string.repeat_mode_track) else R.string.queue)
            val message = String.format(getString(R.string.repeat_mode_x), name)
            EventBus.getDefault().post(ToastEvent(message))
        }
        // Runs even without a change, because repeat mode 2 decides whether the current position
        // or the next one is prepared.
        prepareNextTrack(this)
    }

    /**
     * Returns 0 before the service is running or after onDestroy clears isRunning, so queueManager
     * is not read then.
     */
    fun getQueueCount(): Int {
        if (serviceState.isRunning) {
            return queueManager.size
        }
        return 0
    }

    /**
     * Starts the source at the position ResumeManager stores for the track, then fills in missing
     * metadata from the database.
     */
    fun createAudioSource(playable: Playable): AudioSource {
        val registry = components
        val source: AudioSource
        if (playable is CueTrack) {
            // A chaptered cue track starts at its cue offset plus the stored resume position and
            // carries its chapter marks. A plain CueTrack starts at its offset alone.
            if (playable is ChapteredTrack) {
                val offset = playable.getStartOffset()
                val position = (registry.get(ResumeManager::class) as ResumeManager).getResumePosition(playable) + offset
                source = AudioSource(playable, position, playable.getChapterMarks())
            } else {
                source = AudioSource(playable.getStartOffset(), playable)
            }
        } else {
            val position = (registry.get(ResumeManager::class) as ResumeManager).getResumePosition(playable)
            source = AudioSource(position, playable)
        }
        // A track number of -1 or an empty album means the source lacks this data. One library row
        // looked up by track id supplies both, and when no row matches the source keeps what it
        // had.
        if (source.trackNumber == -1 || source.album.isNullOrEmpty()) {
            val trackDao = getDatabase().trackDao()
            val projection = listOf(TrackColumn.NUMBER, AlbumColumn.ALBUM)
            val where = Where.equalTo(TrackColumn.ID, source.playable.id)
            val info = trackDao.queryLibraryTracks(Query(projection, where, limit = 1)).firstOrNull()
            if (info != null) {
                source.trackNumber = info.trackNumber
                source.album = info.album
            }
        }
        return source
    }

    private fun getDatabase(): GMDatabase {
        return GMDatabase.getInstance(applicationContext)
    }

    /**
     * Rates the track from the last CurrentTrackEvent one star up or down; does nothing when there
     * is none. A file that can't be written asks for storage access instead.
     */
    fun loadAlbumArt(asItem: Boolean) {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.track
        if (track != null) {
            // Rating work only starts for files this app can write. The lookup and the rating step
            // both run on the io scheduler. Commands 301 and 302 call this with asItem true and
            // false.
            if (Storage.isWritableFile(this, File(track.path))) {
                val single = Single.just(track)
                val io = Schedulers.io()
                val subscribed = single.subscribeOn(io)
                val loader = RatingLoader(this)
                RxUtils.subscribeSink(subscribed.map(loader).observeOn(io), RatingStepCallback(asItem, this))
                return
            }
            // Without write access, a task on the main thread takes over to ask for storage
            // access.
            AndroidSchedulers.mainThread().scheduleDirect(StorageAccessTask())
        }
    }

    /**
     * Puts the service in the foreground with the initial notification and then removes it again
     * at once (flag 1 removes the notification). isForeground is left false, so a later
     * startForegroundWithNotification still promotes the service.
     */
    fun startForegroundSafely() {
        try {
            if (!serviceState.isForeground) {
                getNotifications().buildInitialNotification()
                try {
                    val notification = getNotifications().notification!!
                    val sdk = Build.VERSION.SDK_INT
                    // API 34 and above go through ServiceCompat, API 29 to 33 pass the
                    // media-playback service type directly, and older versions use the
                    // two-argument call.
                    if (sdk >= 34) {
                        ServiceCompat.startForeground(this, 2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                    } else if (sdk >= 29) {
                        startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                    } else {
                        startForeground(2, notification)
                    }
                    ServiceCompat.stopForeground(this, 1)
                } catch (e: Throwable) {
                    AppLog.error("safeRun", e.message, e)
                }
            }
        } catch (e: Throwable) {
            AppLog.error("safeRun", e.message, e)
        }
    }

    /**
     * Sets up the service in a fixed order: shutdown-loop check, connection, queue, components,
     * wake lock and foreground, then the event and settings subscriptions, and finally the startup
     * task.
     */
    private fun initializeService() {
        val state = serviceState
        val now = System.currentTimeMillis()
        // onDestroy stores at most 10 shutdown times. Ten within 5000 ms of now means every stored
        // shutdown happened in the last five seconds.
        val recentShutdowns = state.getShutdownTimes().count { now - it < 5000L }
        val shutdownLoop = recentShutdowns == 10
        state.shutdownLoopDetected = shutdownLoop
        // A detected loop skips binding the connection and calls stopSelf. The rest of
        // initialization still runs, and onStartCommand then returns START_NOT_STICKY.
        if (!shutdownLoop) {
            val applicationContext = applicationContext
            val connection = ServiceConnections.connection
            // Creates and binds a MusicServiceConnection when none exists. An existing connection
            // whose service is null is unbound and bound again.
            if (connection == null) {
                val newConnection = MusicServiceConnection(applicationContext.applicationContext)
                newConnection.bind()
                ServiceConnections.connection = newConnection
            } else if (connection.service == null) {
                AppLog.warn("MusicServiceConnection", "MusicService is null.  Rebinding MusicServiceConnection")
                connection.unbind()
                connection.bind()
            }
        } else {
            logInfo("Shutdown loop detected. stopping self")
            stopSelf()
        }
        queueManager = QueueManager(this)
        val registry = components
        // PlaybackManager is registered first because AudioEffects, the line after it, reads
        // getPlayer() for its player state and engine.
        registry.register(applicationContext, PlaybackManager(this, this, executor))
        registry.register(applicationContext, AudioEffects(executor, getPlayer().state.currentIndex).also { it.state.audioPlayer = (getPlayer().currentEngine() as AudioPlayerController).audioPlayer })
        registry.register(applicationContext, MediaSessionManager(this, executor))

        // MediaSessionManager must be registered before this line, because the browser session
        // token and the player's session come from it. NotificationController also takes it.
        sessionToken = getMediaSession().getSession().sessionToken
        getPlayer().mediaSession = getMediaSession().getSession()

        registry.register(applicationContext, NotificationController(getMediaSession()))
        WidgetUpdater.init(applicationContext)
        registry.register(applicationContext, ResumeManager())
        registry.register(applicationContext, ScrobbleComponent(this))
        registry.register(applicationContext, LibraryController(this))
        registry.register(applicationContext, SleepTimer())
        registry.register(applicationContext, BroadcastComponent())
        registry.register(applicationContext, app.ui.actions.VoiceSearchController())
        registry.register(applicationContext, AudioFocusController())
        registry.register(applicationContext, AutoBrowser())
        registry.register(applicationContext, HistoryRecorder(executor))
        // QueueFiller, FenteBexManager and BelreTixManager all take queueManager, which is
        // assigned above.
        registry.register(applicationContext, QueueFiller(queueManager, getLibraryController()))
        registry.register(applicationContext, FenteBexManager(executor, queueManager))
        registry.register(applicationContext, BelreTixManager(executor, queueManager))
        registry.register(applicationContext, StatsComponent(executor))
        registry.register(applicationContext, LicenseComponent())
        registry.register(applicationContext, LibraryNavigator())
        registry.register(applicationContext, NowPlayingManager())
        registry.register(applicationContext, CastComponent(executor, this))

        // On API 26 and above the service enters the foreground right after the wake lock manager
        // exists, just as onStartCommand does.
        wakeLockManager = WakeLockManager(applicationContext)
        if (AppUtils.isAtLeastSdk(26)) {
            startForegroundSafely()
        }

        // Service events are handled one at a time on the service executor
        val events = eventSubject.subscribeOn(Schedulers.from(executor)).observeOn(Schedulers.from(executor))
        // map only calls handleEvent for its side effects. Because handleEvent catches every
        // Throwable, no error reaches the observer, and the stream survives a failing event.
        val handledEvents = events.map { handleEvent(it) }
        handledEvents.autoDispose(this).subscribe(LambdaObserver(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))

        // skip(1) drops the first emitted value, so PlaybackCallback 12 runs only from the second
        // end-of-queue setting value on, on the executor.
        val endOfQueueChanges = state.endOfQueueAction.value.asObservable()
            .subscribeOn(Schedulers.from(executor)).skip(1L).observeOn(Schedulers.from(executor))
        RxSubscriptions.subscribe(
            RxUtils.toConsumer(PlaybackCallback(this, 12)),
            RxUtils.defaultConsumer(),
            endOfQueueChanges.autoDispose(this)
        )

        // Like the end-of-queue watch, this ignores the first value and runs SettingCallback 17 on
        // the executor for later stop-after-each-track values.
        val stopAfterEachTrackChanges = state.stopAfterEachTrack.value.asObservable()
            .subscribeOn(Schedulers.from(executor)).skip(1L).observeOn(Schedulers.from(executor))
        val onChange = RxUtils.toConsumer(SettingCallback(this, 17))
        val onError = RxUtils.defaultConsumer()
        stopAfterEachTrackChanges.autoDispose(this).subscribe(LambdaObserver(onChange, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer()))

        // Queued on the single-thread executor, so it runs after initialization returns and in
        // order with any events already waiting there.
        executor.execute(StartupTask(this, 7))
    }

    /**
     * Reloads the current queue track. With an empty queue it either picks a library track
     * asynchronously or shows an empty placeholder.
     */
    fun onServiceStartup() {
        logDebug("onServiceStartup")
        val queue = queueManager
        // restoreTrack prepares the track at the stored position without starting playback.
        queue.getTrack(queue.currentPosition(), null)?.let {
            restoreTrack(it)
        } ?: run {
            val state = serviceState
            // Unless startEmpty is set, the library tracks are queried on the io scheduler.
            // StartupTrackMapper turns them into one value, and StartupCallback 11 receives it
            // back on the executor.
            if (!state.startEmpty) {
                val tracks = getDatabase().trackDao().queryTracks(Query(emptyList<NamedField>())).subscribeOn(Schedulers.io())
                val firstTrack = tracks.map(StartupTrackMapper)
                val maybe = firstTrack.take(1).observeOn(Schedulers.from(executor))
                val scope: ScopeProvider = this
                val onSuccess = RxUtils.toConsumer(StartupCallback(this, 11))
                val onError = RxUtils.defaultConsumer()
                val single = maybe.autoDispose(scope)
                single.subscribe(LambdaSubscriber(onSuccess, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE))
                return
            }
            val nowPlaying = getNowPlaying()
            // A track with id -1 stands for nothing loaded. It is posted as the sticky
            // CurrentTrackEvent so screens see an empty now-playing state.
            val emptyTrack = LibraryTrack(-1L)
            nowPlaying.setTrack(emptyTrack, null)
            EventBus.getDefault().postSticky(CurrentTrackEvent(emptyTrack, false))
        }
    }

    /**
     * Sends each event from eventSubject to its handler. A queue action event supplies its action,
     * tracks and extra directly, and a ResolveItemsEvent first resolves its items into tracks;
     * both end in applyQueueAction.
     */
    fun handleEvent(event: Any) {
        try {
            if (event is ServiceStartupEvent) {
                onServiceStartup()
                return
            }
            val action: Int
            val tracks: List<Playable>
            val extra: Any?
            if (event !is QueueActionEvent) {
                var track: LibraryTrack? = null
                // PlayItemsEvent items are resolved with the flag set to false, while
                // ResolveItemsEvent further down passes true.
                if (event is PlayItemsEvent) {
                    applyQueueAction(event.action, null, getLibraryController().resolveTracks(event.items, false))
                    return
                }
                if (event is PlayFilesEvent) {
                    playFiles(event)
                    return
                }
                if (event is CommandEvent) {
                    executeCommand(event)
                    return
                }
                if (event is MoveQueueItemEvent) {
                    moveQueueItem(event)
                    return
                }
                if (event is RemoveQueueItemEvent) {
                    val queueTrack = queueManager.getTrack(event.position, null)
                    if (queueTrack != null) {
                        handleCommand(queueTrack, false)
                    }
                    return
                }
                if (event is RemoveQueueItemsEvent) {
                    removeTracks(event)
                    return
                }
                if (event is RemoveDuplicatesEvent) {
                    removeDuplicateTracks()
                    return
                }
                if (event is RepeatModeEvent) {
                    onPlayModeChanged(event)
                    return
                }
                if (event is ShuffleModeEvent) {
                    onRepeatEvent(event)
                    return
                }
                // Shutdown pauses and gives up audio focus, cancels every notification of the app,
                // then stops the service.
                if (event is ShutdownEvent) {
                    pausePlayback(true)
                    NotificationManagerCompat.from(this).cancelAll()
                    stopSelf()
                    return
                }
                // Only code 11 acts. It stops playback, clears the source and disables the
                // SignatureGuard component. Any other code is ignored.
                if (event is LicenseEvent) {
                    if (event.code == 11) {
                        logInfo("Stopping music service due to invalid app signature")
                        stopPlayback(true)
                        (components.get(SignatureGuard.KEY.type) as SignatureGuard).disable()
                    }
                    return
                }
                // The album art event matters only when its album name equals the current sticky
                // track's album. Then now-playing refreshes with the flag set to true.
                if (event is AlbumArtChangedEvent) {
                    val current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
                    if (current != null) {
                        track = current.track
                    }
                    if (track == null || track.album != event.album.name) {
                        return
                    }
                    logDebug("Album art changed for current track. Updating.")
                    getNowPlaying().update(track, true)
                    return
                }
                if (event is WidgetCommandEvent) {
                    // A widget intent's "command" extra becomes a CommandEvent. A missing extra
                    // gives -1, which matches no branch of executeCommand.
                    executeCommand(CommandEvent(event.intent.getIntExtra("command", -1)))
                    return
                }
                // After a queue change, now-playing is refreshed from the current queue track and
                // given the next track, but only when a current track exists.
                if (event is QueueChangedEvent) {
                    val queue = queueManager
                    val current = queue.getTrack(queue.currentPosition(), null)
                    if (current != null) {
                        getNowPlaying().update(current, false)
                        getNowPlaying().setNextTrack(queueManager.loadNext())
                    }
                    return
                }
                if (event is EmbeddedArtChangedEvent) {
                    val current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
                    if (current != null) {
                        track = current.track
                    }
                    if (track == null || track.path != event.path) {
                        return
                    }
                    logDebug("Embedded album art changed for current track. Updating.")
                    getNowPlaying().update(track, true)
                    return
                }
                // Any event type not handled above is dropped here, except TagsChangedEvent, which
                // refreshes now-playing when its path matches the current track.
                if (event !is ResolveItemsEvent) {
                    if (event !is TagsChangedEvent) {
                        return
                    }
                    val current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
                    if (current != null) {
                        track = current.track
                    }
                    if (track == null || track.path != event.path) {
                        return
                    }
                    logDebug("Tags changed for current track. Updating.")
                    getNowPlaying().update(track, true)
                    return
                }
                action = event.action
                tracks = getLibraryController().resolveTracks(event.items, true)
                extra = event.extra
            } else {
                action = event.action
                tracks = event.tracks
                extra = event.extra
            }
            applyQueueAction(action, extra, tracks)
        } catch (e: Throwable) {
            AppLog.error("safeRun", e.message, e)
        }
    }

    /**
     * Unlike startForegroundSafely, this keeps the foreground state. isForeground becomes true
     * only after startForeground succeeds, so a failed attempt is tried again on the next call.
     */
    fun startForegroundWithNotification() {
        val state = serviceState
        if (!state.isForeground) {
            getNotifications().updateNotification()
            try {
                val notification = getNotifications().notification!!
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= 34) {
                    ServiceCompat.startForeground(this, 2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else if (sdk >= 29) {
                    startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else {
                    startForeground(2, notification)
                }
                state.isForeground = true
            } catch (e: Throwable) {
                AppLog.error("safeRun", e.message, e)
            }
        }
    }

    /**
     * A missing file is logged and not prepared, but now-playing still shows the track and the
     * next source is still chosen.
     */
    fun restoreTrack(track: Track) {
        if (File(track.path).exists()) {
            prepareAudioSource(createSourceWithOffset(track))
        } else {
            logInfo("${track.path} does not exist")
        }
        getNowPlaying().update(track, false)
        prepareNextTrack(this)
    }

    /**
     * A null id falls back to the track in the sticky CurrentTrackEvent. When neither exists,
     * nothing is submitted.
     */
    fun markAsPlayed(trackId: Long?) {
        var id = trackId
        if (id == null) {
            id = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.track?.id
        }
        if (id != null) {
            logDebug("Marking as played")
            executor.submit(MarkPlayedTask(this, id))
        }
    }

    /**
     * Despite its name, this handles shuffle mode changes. The queue changes and the toast only
     * happen when setIfChanged returns true.
     */
    fun onRepeatEvent(event: ShuffleModeEvent) {
        val pref = serviceState.shuffleMode()
        val mode = event.mode
        if (PreferenceUtils.setIfChanged(pref, mode)) {
            // Mode 0 and mode 2 restore the queue order, mode 1 shuffles it, and mode 3 leaves the
            // queue as it is here.
            when (mode) {
                0 -> queueManager.unshuffle()
                1 -> queueManager.shuffle()
                2 -> {
                    queueManager.unshuffle()
                    // Switching to mode 2 unshuffles the queue and flags the FenteBex config for a
                    // reset.
                    getFenteBex().config.pendingReset = true
                }
            }
            val name = getString(
                if (mode != 1) (if (mode != 2) (if (mode != 3) R.string.shuffle_mode_off else R.string.shuffle_mode_albums) else R.string.shuffle_mode_auto_dj) else R.string.shuffle
            )
            val message = String.format(getString(R.string.shuffle_mode_x), name)
            EventBus.getDefault().post(ToastEvent(message))
            // The next source is chosen again because prepareNextTrack checks shuffle modes 2 and
            // 3 before using the filler.
            prepareNextTrack(this)
        }
    }

    /**
     * Handles numbered commands from the UI, widgets and other events on the executor. Several
     * commands only post another event, which comes back through handleEvent later.
     */
    fun executeCommand(event: CommandEvent) {
        val shuffleMode = ShuffleModeEvent.getCount()
        var command = event.command
        // In album shuffle mode the album and artist skip commands move between shuffled albums
        if (shuffleMode == 3) {
            // For example, in shuffle mode 3 command 9 runs as 16 and command 15 runs as 17. Other
            // commands pass through unchanged.
            command = when (command) {
                9 -> 16
                10 -> 17
                14 -> 16
                15 -> 17
                else -> command
            }
        }
        if (command == 301) {
            loadAlbumArt(true)
            return
        }
        if (command == 302) {
            loadAlbumArt(false)
            return
        }
        val empty = emptyList<NamedField>()
        // Command 500 queues every library track as a QueueActionEvent with action 5, which
        // applyQueueAction handles by shuffling them into a new queue.
        if (command == 500) {
            getLibraryNavigator()
            val format = AppResources.resources?.getString(R.string.shuffle_mode_x) ?: ""
            val name = AppResources.resources?.getString(R.string.shuffle_all) ?: ""
            val message = String.format(format, name)
            EventBus.getDefault().post(ToastEvent(message))
            val tracks = getDatabase().trackDao().queryTracks(Query(empty)).result()
            EventSubscriber.post(QueueActionEvent(5, null, tracks))
            return
        }
        if (command == 501) {
            playQueuePosition((event.argument as Number).toInt())
            return
        }
        val state = serviceState
        val noAlbumId = -1L
        when (command) {
            0 -> stopPlayback(false)
            // Command 1 resumes unless PlayStateEvent.getPosition() returns 2. Command 3 toggles
            // between pause and resume using the service's own play state.
            1 -> if (PlayStateEvent.getPosition() != 2) {
                resumePlayback(true)
            }
            2 -> pausePlayback(true)
            3 -> {
                if (state.playState.state == 2) {
                    pausePlayback(true)
                    return
                }
                resumePlayback(true)
            }
            // Command 4 moves to the next queue track. At the end of the queue, handleEndOfQueue
            // is called with userSkip true, so it only sets a position and this branch starts the
            // track itself.
            4 -> {
                val next = queueManager.loadNext()
                if (next != null) {
                    queueManager.setPosition(queueManager.currentPosition() + 1)
                    changeTrack(next)
                    return
                }
                val restarted = handleEndOfQueue(true)
                val queue = queueManager
                if (restarted) {
                    val current = queue.getTrack(queue.currentPosition(), null)
                    if (current != null) {
                        changeTrack(current)
                    }
                } else if (queue.size == 0) {
                    stopPlayback(false)
                }
            }
            5 -> {
                // With previousRestartsTrack on and more than 5000 ms played, command 5 restarts
                // the current track instead of going back.
                if (state.previousRestartsTrack && getPlayer().getPosition() > 5000) {
                    seekTo(0)
                    return
                }
                val previous = queueManager.getTrack(queueManager.currentPosition() - 1, null)
                val queue = queueManager
                if (previous != null) {
                    queue.setPosition(queue.currentPosition() - 1)
                    changeTrack(previous)
                    return
                }
                // At the first track, command 5 wraps to the last. For example, in an 8-track
                // queue at position 1 it jumps to position 8.
                queue.setPosition(queue.size)
                val current = queueManager.getTrack(queueManager.currentPosition(), null)
                if (current != null) {
                    changeTrack(current)
                }
            }
            6 -> seekRelative(true)
            7 -> seekRelative(false)
            // Commands 9 and 10 pass the same album order and differ only in the OrderBy flag.
            // Commands 14 and 15 do the same with artist and then album.
            8 -> getPlayer().setVolume(event.argument as Float)
            9 -> getLibraryNavigator().playAlbum(this, listOf(OrderBy(AlbumColumn.ALBUM, false)))
            10 -> getLibraryNavigator().playAlbum(this, listOf(OrderBy(AlbumColumn.ALBUM, true)))
            // Command 11 plays the folder FolderScanner returns after the current track's path,
            // sorted with sortMedia.
            11 -> {
                getLibraryNavigator()
                val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.track
                if (track != null) {
                    val folder = FolderScanner().findNextFolder(File(track.path))
                    if (folder != null) {
                        PlayActions.postItemsAction(FileQueries.sortMedia(5, null, listOf(FolderEntry(folder, null)), false) as List<app.files.LocalFile>, 0, null)
                    }
                }
            }
            12 -> {
                getLibraryNavigator()
                val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.track
                if (track != null) {
                    val scanner = FolderScanner()
                    val trackFile = File(track.path)
                    // A directory path is used as it is, and a file path is replaced by its parent
                    // folder.
                    val folder: File? = if (!trackFile.isDirectory) trackFile.parentFile else trackFile
                    val previousSibling = scanner.findPreviousFolder(folder, true, true, true)
                    // With no previous sibling, a folder that has subfolders falls back to its
                    // last descendant.
                    var target = if (previousSibling == null && scanner.hasSubfolders(folder)) {
                        scanner.lastDescendant(folder, true)
                    } else {
                        previousSibling
                    }
                    if (target == null) {
                        val roots = scanner.roots
                        if (roots.isNotEmpty()) {
                            val rootIndex = scanner.rootIndex(folder)
                            if (rootIndex != -1) {
                                // Search the roots before this one, nearest first, then wrap around to the roots after it
                                if (rootIndex > 0) {
                                    // For example, with roots A, B, C and D and the folder in B,
                                    // the search tries A, then D and then C. A folder outside
                                    // every root (index -1) finds nothing.
                                    for (root in roots.subList(0, rootIndex).asReversed()) {
                                        target = scanner.findLastFolder(root, root, true, true)
                                        if (target != null) break
                                    }
                                }
                                if (target == null) {
                                    val start = rootIndex + 1
                                    val size = roots.size
                                    if (start < size) {
                                        for (root in roots.subList(start, size).asReversed()) {
                                            target = scanner.findLastFolder(root, root, true, true)
                                            if (target != null) break
                                        }
                                    }
                                }
                            } else {
                                target = null
                            }
                        }
                    }
                    if (target != null) {
                        PlayActions.postItemsAction(FileQueries.sortMedia(5, null, listOf(FolderEntry(target, null)), false) as List<app.files.LocalFile>, 0, null)
                    }
                }
            }
            13 -> seekTo(event.argument as Int)
            14 -> getLibraryNavigator().playAlbum(
                this,
                listOf(OrderBy(ArtistColumn.ARTIST, false), OrderBy(AlbumColumn.ALBUM, false))
            )
            15 -> getLibraryNavigator().playAlbum(
                this,
                listOf(OrderBy(ArtistColumn.ARTIST, true), OrderBy(AlbumColumn.ALBUM, true))
            )
            // Command 16 jumps forward to the first queue entry after the current one whose album
            // differs. It uses shuffle positions when the queue is shuffled and track positions
            // otherwise.
            16 -> {
                val queue = queueManager
                val column = if (queue.isShuffled()) QueueColumn.SHUFFLE_POSITION else QueueColumn.TRACK_POSITION
                val albumIdColumn = TrackColumn.ALBUM_ID
                val current = queue.getTrack(queue.currentPosition(), listOf(albumIdColumn))
                val albumId = if (current != null) current.albumId else noAlbumId
                // For example, if positions 5 to 7 hold album A and position 8 holds album B,
                // playing 5 jumps to 8. Without a current track the album id is -1, so any later
                // entry qualifies.
                val after = Condition(column, ">", queue.currentPosition())
                val where = ConditionGroup(listOf(after, Condition(albumIdColumn, "!=", albumId)), "AND")
                val orderBy = listOf(OrderBy(column, false))
                val query = Query(empty, where, orderBy, limit = 1)
                val found = queue.queueDao.findTracks(Queries.queueQuery(query)).firstOrNull()
                val position = found?.getQueuePosition()
                if (position != null) {
                    queue.setPosition(position)
                    val track = queue.getTrack(queue.currentPosition(), null)
                    if (track != null) {
                        playTrackNow(track)
                    }
                }
            }
            // Command 17 jumps back to the start of the nearest earlier album. It groups earlier
            // entries of other albums, takes each group's lowest position, and picks the highest
            // of those.
            17 -> {
                val queue = queueManager
                val column = if (queue.isShuffled()) QueueColumn.SHUFFLE_POSITION else QueueColumn.TRACK_POSITION
                val albumIdColumn = TrackColumn.ALBUM_ID
                val current = queue.getTrack(queue.currentPosition(), listOf(albumIdColumn))
                val albumId = if (current != null) current.albumId else noAlbumId
                val projection = listOf(MinField(column))
                // For example, with album X at 1 to 3, Y at 4 to 6 and Z at 7 to 9, playing 8
                // gives the minimums 1 and 4, and 4 is played.
                val before = Condition(column, "<", queue.currentPosition())
                val where = ConditionGroup(listOf(before, Condition(albumIdColumn, "!=", albumId)), "AND")
                val orderBy = listOf(OrderBy(column, true))
                val groupBy = GroupBy(listOf(albumIdColumn))
                val query = Query(projection, where, orderBy, groupBy, 1)
                val found = queue.queueDao.findTracks(Queries.queueQuery(query)).firstOrNull()
                val position = found?.getQueuePosition()
                if (position != null) {
                    queue.setPosition(position)
                    val track = queue.getTrack(queue.currentPosition(), null)
                    if (track != null) {
                        playTrackNow(track)
                    }
                }
            }
            // Commands 18 and 19 change the volume by one step, up for 18 and down for 19. API 23
            // and above use the typed getSystemService lookup.
            18, 19 -> {
                val audioManager = if (AppUtils.isAtLeastSdk(23)) {
                    getSystemService(AudioManager::class.java)
                } else {
                    getSystemService(PlayActions.systemServiceName(AudioManager::class.java)) as AudioManager
                }
                Volume.adjust(audioManager, if (command == 18) 1 else -1)
            }
            // Command 50 plays one random album through dispatchQueueAction. Command 51 plays one
            // random track. Both only log when the library is empty.
            50 -> {
                val navigator = getLibraryNavigator()
                val albumDao = getDatabase().albumDao()
                val orderBy = listOf(OrderBy(RandomField(), false))
                val query = Query(empty, orderBy = orderBy, limit = 1)
                val albums = albumDao.queryAlbums(query).result() as List<Album>
                if (albums.isNotEmpty()) {
                    PlayActions.dispatchQueueAction(0, 4, albums[0], AlbumPlayOptions(), this, false)
                    return
                }
                navigator.logWarn("No albums found")
            }
            51 -> {
                val navigator = getLibraryNavigator()
                val trackDao = getDatabase().trackDao()
                val orderBy = listOf(OrderBy(RandomField(), false))
                val tracks = trackDao.queryTracks(Query(empty, orderBy = orderBy, limit = 1)).result()
                if (tracks.isNotEmpty()) {
                    PlayActions.postEventFromList(0, tracks[0])
                    return
                }
                navigator.logWarn("No albums found")
            }
            // Command 52 picks a random 1-based queue position. Random.nextInt(10) + 1 gives 1 to
            // 10 for a 10-track queue.
            52 -> if (queueManager.size > 0) {
                playQueuePosition(Random.nextInt(queueManager.size) + 1)
            }
            53 -> resumePlayback(false)
            54 -> pausePlayback(false)
            // A Boolean argument sets stop-after-current, and any other argument toggles it.
            // Turning it on clears the next source so playback ends after this track.
            100 -> {
                val value = event.argument as? Boolean
                val stopAfterCurrent = value ?: !state.stopAfterCurrent
                state.stopAfterCurrent = stopAfterCurrent
                if (stopAfterCurrent) {
                    getPlayer().setAudioSource(null, true)
                    return
                }
                prepareNextTrack(this)
            }
            // While playing, command 101 clears the queue but adds the current track back, so
            // playback continues. Otherwise it clears the queue and stops.
            101 -> {
                val queue = queueManager
                if (state.playState.state == 2) {
                    val current = queue.getTrack(queue.currentPosition(), null)
                    queue.clear()
                    if (current != null) {
                        queue.add(current)
                    }
                    prepareNextTrack(this)
                    return
                }
                queue.clear()
                stopPlayback(false)
            }
            // Command 102 reshuffles only in shuffle mode 1. In any other mode it posts mode 1,
            // which shuffles the queue through onRepeatEvent.
            102 -> {
                if (ShuffleModeEvent.getCount() == 1) {
                    val queue = queueManager
                    if (queue.size > 0) {
                        // Reshuffle everything except the current track, which moves to the front
                        val queueDao = queue.queueDao
                        // Entries are first sorted into the current play order, by shuffle
                        // position or by track position, so currentPosition - 1 finds the playing
                        // entry.
                        val entries = queueDao.loadQueue()
                        if (queue.isShuffled()) {
                            if (entries.size > 1) {
                                entries.sortWith(ShuffleComparators(2))
                            }
                        } else if (entries.size > 1) {
                            entries.sortWith(PositionComparators(2))
                        }
                        // For example, with 5 entries at position 3, entry index 2 moves to the
                        // front with shuffle position 1, and the other four get positions 2 to 5
                        // in random order. The queue then points at position 1.
                        val current = entries.removeAt(queue.currentPosition() - 1) as QueueEntry
                        Collections.shuffle(entries)
                        entries.add(0, current)
                        entries.mapIndexed { index, entry ->
                            (entry as QueueEntry).shufflePosition = index + 1
                        }
                        queueDao.updateAll(entries)
                        queue.setPosition(1)
                    }
                    // The shuffle flag is set even when the queue is empty.
                    queue.shuffleState().value = true
                    prepareNextTrack(this)
                    return
                }
                ShuffleModeEvent.postCount(1)
            }
            // Commands 200 and 201 cycle 0, 1, 2 and back to 0. A current value of 3 also goes to
            // 0, because 4 is above 2.
            200 -> {
                val next = (state.shuffleMode().value as Number).toInt() + 1
                ShuffleModeEvent.postCount(if (next > 2) 0 else next)
            }
            201 -> {
                val next = (state.repeatMode().value as Number).toInt() + 1
                RepeatModeEvent.postIndex(if (next > 2) 0 else next)
            }
            202 -> ShuffleModeEvent.postCount(0)
            203 -> ShuffleModeEvent.postCount(1)
            // Command 204 sets a new FenteBex seed (empty without a String argument), clears its
            // stored data and history, and loads its first items. Then it switches to shuffle mode
            // 2 and starts playback if nothing is playing.
            204 -> {
                val fenteBex = getFenteBex()
                val seed = (event.argument as? String) ?: ""
                fenteBex.config.seed = seed
                fenteBex.dao.clear()
                fenteBex.resetHistory()
                fenteBex.loadInitial()
                if (ShuffleModeEvent.getCount() == 2) {
                    ToastEvent.MessageHelper.showMessage(R.string.auto_dj_active)
                }
                ShuffleModeEvent.postCount(2)
                if (PlayStateEvent.getPosition() != 2) {
                    CommandEvent.postAction(1)
                }
            }
            // Command 205 switches to shuffle mode 3, refills the BelreTix queue with the
            // configured number of albums from position 1, and plays the current queue track.
            205 -> {
                ShuffleModeEvent.postCount(3)
                val belreTix = getBelreTix()
                val shuffleQueue = belreTix.queue
                shuffleQueue.clear()
                belreTix.loadAlbums(belreTix.settings.albumCount)
                shuffleQueue.setPosition(1)
                val queue = queueManager
                val track = queue.getTrack(queue.currentPosition(), null)
                if (track != null) {
                    playTrackNow(track)
                }
            }
            206 -> RepeatModeEvent.postIndex(0)
            207 -> RepeatModeEvent.postIndex(1)
            208 -> RepeatModeEvent.postIndex(2)
            // Commands 400, 402 and 403 reload the current track through onServiceStartup. The
            // ServiceStartupEvent built on the line before is not posted.
            400 -> {
                ServiceStartupEvent()
                onServiceStartup()
            }
            401 -> {
                getPlayer().setAudioSource(null, true)
                prepareNextTrack(this)
            }
            // Resetting the stored position first makes the reloaded track start from 0, because
            // createSourceWithOffset reads that position.
            402 -> {
                state.position().value = 0
                ServiceStartupEvent()
                onServiceStartup()
            }
            // A playing track is paused before the reload and resumed after it, so a reload during
            // playback continues playing.
            403 -> {
                val playState = PlayStateEvent.getPosition()
                if (playState == 2) {
                    pausePlayback(true)
                }
                ServiceStartupEvent()
                onServiceStartup()
                if (playState == 2) {
                    resumePlayback(true)
                }
            }
            // EXIT, as the menu's Exit: the main screen (when shown) closes and the service stops.
            1000 -> {
                EventBus.getDefault().post(ExitScreen())
                EventBus.getDefault().post(ShutdownEvent())
            }
        }
    }

    override fun getDestroySignal(): Completable {
        return getDestroySubject()
    }

    /**
     * Stopping always resets play state and position, releases the wake lock, leaves the
     * foreground and gives up audio focus.
     */
    fun stopPlayback(clearSource: Boolean) {
        logDebug("Stopping media player")
        getPlayer().stop()
        setPlayState(0)
        if (clearSource) {
            getPlayer().setAudioSource(null, false)
        } else {
            // Without clearing, a ServiceStartupEvent is queued on the event stream. It later
            // reloads the current queue track at the position that setPlayState(0) has just set to
            // 0.
            eventSubject.onNext(ServiceStartupEvent())
        }
        wakeLockManager.release()
        val state = serviceState
        // Flag 2 detaches the notification and keeps it shown when keepNotification is on. Flag 1
        // removes it.
        ServiceCompat.stopForeground(this, if (state.keepNotification.value.value as Boolean) 2 else 1)
        state.isForeground = false
        state.stopAfterCurrent = false
        getAudioFocus().abandonFocus()
    }

    /**
     * Resolves the files to library tracks in one database transaction, then applies the event's
     * queue action to whatever was found.
     */
    private fun playFiles(event: PlayFilesEvent) {
        val library = getLibraryController()
        val files = event.files as List<FileEntry>
        // The Ref holders let FileResolveAction write the resolved tracks and the count of missing
        // files from inside the transaction.
        val tracks = Ref.ObjectRef<List<Playable>>()
        tracks.element = emptyList()
        val missing = Ref.IntRef()
        runQueueTransaction(library.database, FileResolveAction(tracks, files, library, missing))
        val context = library.context
        // Files missing from the database start a scan, but the tracks that were found still play
        // now.
        if (context != null && missing.element > 0) {
            library.logDebug("Trying to play files not in the database.  Running a new scan")
            MediaHelpers.startPlaceholderScan(context)
        }
        applyQueueAction(event.action, null, tracks.element)
    }

    fun getBelreTix(): BelreTixManager {
        return components.get(BelreTixManager::class) as BelreTixManager
    }

    /**
     * Resets the per-track state when the current track changes. A null argument means the current
     * queue track.
     */
    fun resetTrackState(playable: Playable?) {
        val state = serviceState
        state.stopAfterCurrent = false
        state.position().value = 0
        var track = playable
        if (track == null) {
            val queue = queueManager
            track = queue.getTrack(queue.currentPosition(), null)
        }
        if (track != null) {
            getNowPlaying().update(track, false)
        }
        // Shuffle modes 2 and 3 refill FenteBex or BelreTix on each track change.
        when (ShuffleModeEvent.getCount()) {
            2 -> getFenteBex().refill()
            3 -> getBelreTix().refill()
        }
        if (state.broadcastTrackChange) {
            EventSubscriber.post(BroadcastEvent("gmmp_track_changed"))
        }
    }

    fun getAudioFocus(): AudioFocusController {
        return components.get(AudioFocusController::class) as AudioFocusController
    }

    /**
     * Decides from the played fraction whether the track that is ending counts as skipped or
     * played, then posts a progress event.
     */
    fun checkPlayedPercentage() {
        val position = getPlayer().getPosition()
        val duration = getPlayer().getDuration()
        // Nothing is recorded when stopped, before any progress, or with a zero duration, which
        // also keeps the division safe.
        if (serviceState.playState.state != 0 && position > 0 && duration != 0) {
            val played = position.toFloat() / duration
            // With the default thresholds of 25 and 75, 20000 of 100000 ms (0.2) submits a
            // SkipTask, 80000 (0.8) marks the track as played, and 50000 records neither.
            val skipThreshold = Settings.preferences().getInt("playbackSettings_skipPercentage", 25) / 100.0f
            if (played < skipThreshold) {
                logDebug("Only played $played of track.  Marking as skipped")
                val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.track
                if (track != null) {
                    executor.submit(SkipTask(2, this, track))
                }
            } else if (played >= Settings.preferences().getInt("playbackSettings_playPercentage", 75) / 100.0f) {
                logDebug("Played $played of track.")
                markAsPlayed(null)
            }
        }
        // The progress event is posted whenever a current source exists, even when nothing was
        // recorded.
        val current = getPlayer().currentSource
        if (current != null) {
            val currentPosition = getPlayer().getPosition()
            EventBus.getDefault().post(PlaybackProgressEvent(currentPosition, current.playable))
        }
    }

    /**
     * Moves to the next track without playing it. The current track is stopped and the next one is
     * prepared and shown.
     */
    fun skipToNext() {
        stopPlayback(false)
        if (queueManager.loadNext() != null) {
            queueManager.setPosition(queueManager.currentPosition() + 1)
            val track = queueManager.getTrack(queueManager.currentPosition(), null)
            if (track != null) {
                prepareAudioSource(createSourceWithOffset(track))
                getNowPlaying().update(track, false)
                prepareNextTrack(this)
            }
            // The track just left is removed when removePlayedTracks is on, as in
            // onTrackCompleted.
            moveToPrevious()
            return
        }
        moveToPrevious()
        // At the end of the queue, end-of-queue mode 3 sets the position back to 1.
        if (getEndOfQueueMode() == 3) {
            queueManager.setPosition(1)
        }
    }

    /**
     * Starts the given track, or hands it to the player as a transition when something is already
     * playing.
     */
    fun playTrackNow(track: Playable?) {
        checkPlayedPercentage()
        resetTrackState(track)
        // While playing and not in single-source mode, the player receives a transition and the
        // method returns without calling prepareNextTrack.
        if (serviceState.playState.state == 2 && !getPlayer().singleSourceMode) {
            getPlayer().queueTransition(createAudioSource(track!!))
            return
        }
        // A null track throws on the !! below inside the try, which logs it. In the transition
        // branch above the same throw is not caught.
        getPlayer().stop()
        try {
            if (prepareAudioSource(createAudioSource(track!!))) {
                // Playback starts only when audio focus is granted. On denial the prepared source
                // stays loaded and the play state is unchanged.
                if (getAudioFocus().requestFocus()) {
                    startForegroundWithNotification()
                    wakeLockManager.acquire()
                    getPlayer().start()
                    setPlayState(2)
                } else {
                    logWarn("Audiofocus request was denied")
                }
            }
        } catch (e: Exception) {
            logError("Media Player error", e)
        }
        prepareNextTrack(this)
    }

    fun getFenteBex(): FenteBexManager {
        return components.get(FenteBexManager::class) as FenteBexManager
    }

    /**
     * Pauses only when the player is playing, but always releases the wake lock and leaves the
     * foreground. Flag 2 keeps the notification and flag 1 removes it, set by keepNotification.
     */
    fun pausePlayback(abandonFocus: Boolean) {
        if (getPlayer().isPlaying()) {
            getPlayer().pause()
            if (abandonFocus) {
                getAudioFocus().abandonFocus()
            }
            setPlayState(1)
        }
        wakeLockManager.release()
        val state = serviceState
        if (state.keepNotification.value.value as Boolean) {
            ServiceCompat.stopForeground(this, 2)
        } else {
            ServiceCompat.stopForeground(this, 1)
        }
        state.isForeground = false
    }

    /**
     * Returns 0 when the service is not running instead of reading the player.
     */
    fun getCurrentPosition(): Int {
        if (serviceState.isRunning) {
            return getPlayer().getPosition()
        }
        return 0
    }

    /**
     * Plays a 1-based queue position by running queue action 3 directly through handleEvent, on
     * the caller's thread.
     */
    fun playQueuePosition(position: Int) {
        queueManager.getTrack(position, null)?.let {
            handleEvent(QueueActionEvent(3, null, listOf(it)))
        } ?: logWarn("No queue track for position $position")
    }

    fun getLibraryNavigator(): LibraryNavigator {
        return components.get(LibraryNavigator::class) as LibraryNavigator
    }

    /**
     * Carries out a queue action on resolved tracks. An empty list returns at once, before
     * prepareNextTrack.
     */
    fun applyQueueAction(action: Int, extra: Any?, tracks: List<Playable>) {
        if (tracks.isEmpty()) return
        when (action) {
            // Action 0 replaces the queue and plays from its current position. Shuffle mode 1 is
            // switched off first, so the new queue plays in order.
            0 -> {
                queueManager.replaceAll(QueueReplaceAction(2, this, tracks))
                if (ShuffleModeEvent.getCount() == 1) {
                    ShuffleModeEvent.postCount(0)
                }
                val queue = queueManager
                playTrackNow(queue.getTrack(queue.currentPosition(), listOf(TrackColumn.PLACEHOLDER)))
            }
            // Action 1 inserts the tracks with QueueInsertAction 12 in a transaction. Action 2
            // appends them. Both show the enqueued toast.
            1 -> {
                showQueueToast(tracks.size)
                val queue = queueManager
                runQueueTransaction(queue.database, QueueInsertAction(12, queue, tracks))
            }
            2 -> {
                showQueueToast(tracks.size)
                queueManager.appendTracks(tracks)
            }
            // Action 3 expects a track that is already in the queue. The queue moves to its
            // position and the track plays.
            3 -> {
                val first = tracks[0] as Track
                queueManager.setPosition(first.getQueuePosition())
                playTrackNow(tracks[0])
            }
            // Action 4 plays the track at the given 0-based index of the list. Lists of up to 50
            // tracks replace the queue in one step.
            4 -> {
                val index = extra as Int
                if (tracks.size <= 50) {
                    queueManager.replaceAll(IndexedReplaceAction(1, this, tracks))
                    if (ShuffleModeEvent.getCount() == 1) {
                        ShuffleModeEvent.postCount(0)
                    }
                    queueManager.setPosition(index + 1)
                    val current = queueManager.getTrack(queueManager.currentPosition(), null)
                    if (current != null) {
                        playTrackNow(current)
                    } else {
                        logWarn("Play at index failed: Current track is null")
                    }
                } else {
                    // Large lists start playing right away and are filled in afterwards
                    val initialTracks = arrayListOf(tracks[index])
                    // For 200 tracks and index 120, the queue first holds tracks 120 and 121 and
                    // playing starts. Then the full list replaces it, and position 121, the
                    // 1-based place of track 120, is set.
                    val nextIndex = index + 1
                    val following = tracks.getOrNull(nextIndex)
                    if (following != null) {
                        initialTracks.add(following)
                    }
                    queueManager.replaceAll(PartialReplaceAction(1, this, initialTracks))
                    if (ShuffleModeEvent.getCount() == 1) {
                        ShuffleModeEvent.postCount(0)
                    }
                    val current = queueManager.getTrack(queueManager.currentPosition(), null)
                    if (current != null) {
                        playTrackNow(current)
                    } else {
                        logWarn("Play at index failed: Current track is null")
                    }
                    queueManager.replaceAll(RestoreQueueAction(1, this, tracks))
                    queueManager.setPosition(nextIndex)
                }
            }
            // Action 5 switches to shuffle mode 1, builds a shuffled queue from the tracks in one
            // transaction, and plays its current track.
            5 -> {
                if (PreferenceUtils.setIfChanged(serviceState.shuffleMode(), 1)) {
                    ShuffleModeEvent.postCount(1)
                }
                val queue = queueManager
                val shuffleAction = ShuffledQueueAction(queue, tracks)
                queue.database.runInTransaction(shuffleAction)
                queue.shuffleState().value = true
                playTrackNow(queueManager.getTrack(queueManager.currentPosition(), null))
            }
            // Action 6 scatters the tracks randomly after the current track. The toast is skipped
            // only when extra is exactly false.
            6 -> {
                if (extra == null || extra == true) {
                    showQueueToast(tracks.size)
                }
                val queue = queueManager
                for (track in tracks) {
                    // When the current track is last, the new track is appended, so the current
                    // track stays last no longer.
                    if (queue.currentPosition() == queue.size) {
                        queue.add(track)
                        continue
                    }
                    // For current position 3 in a 10-track queue, the position is 4 to 11. Each
                    // insert grows the queue, so later tracks get a wider range.
                    val position = Random.nextInt(queue.currentPosition() + 1, queue.size + 2)
                    runQueueTransaction(queue.database, InsertTrackAction(queue, track, position))
                }
            }
        }
        prepareNextTrack(this)
    }

    /**
     * Loads a source as the current one. When it cannot be prepared, playback stops and the source
     * is cleared, so callers must check the false result.
     */
    fun prepareAudioSource(source: AudioSource?): Boolean {
        getPlayer().setAudioSource(source, false)
        getPlayer().prepare(false)
        if (!getPlayer().isPrepared()) {
            logWarn("Error preparing file")
            stopPlayback(true)
            return false
        }
        return true
    }

    /**
     * Removes a track from the queue. Removing the current one also stops playback, which queues a
     * reload. batch true leaves prepareNextTrack to the caller.
     */
    fun handleCommand(track: Track, batch: Boolean) {
        val currentPosition = queueManager.currentPosition()
        val position = track.getQueuePosition()
        val queue = queueManager
        if (currentPosition == position) {
            runQueueTransaction(queue.database, QueueAction(7, queue, track))
            stopPlayback(false)
        } else {
            runQueueTransaction(queue.database, QueueAction(7, queue, track))
        }
        if (!batch) {
            prepareNextTrack(this)
        }
    }

    fun getMediaSession(): MediaSessionManager {
        return components.get(MediaSessionManager::class) as MediaSessionManager
    }

    /**
     * Builds a source at the stored position. Only chaptered cue tracks add their start offset
     * here; other tracks, plain CueTracks included, start at the stored position alone.
     */
    fun createSourceWithOffset(track: Track): AudioSource {
        val position = (serviceState.position().value as Number).toInt()
        if (track is CueTrack && track is ChapteredTrack) {
            return AudioSource(track, track.getStartOffset() + position, track.getChapterMarks())
        }
        return AudioSource(position, track)
    }

    fun getNotifications(): NotificationController {
        return components.get(NotificationController::class) as NotificationController
    }

    /**
     * Resumes a prepared source, or reloads the current queue track first when no source is
     * loaded.
     */
    fun resumePlayback(requestFocus: Boolean) {
        if (getPlayer().currentSource != null) {
            if (!getPlayer().isPlaying()) {
                if (getPlayer().isPrepared()) {
                    if (requestFocus && !getAudioFocus().requestFocus()) {
                        logWarn("Audiofocus request was denied")
                        return
                    }
                    startForegroundWithNotification()
                    wakeLockManager.acquire()
                    getPlayer().start()
                    setPlayState(2)
                    return
                }
                // A loaded source that is not prepared causes a stop that queues a reload of the
                // current track. It does not retry in place.
                logWarn("Audio source is not prepared")
                stopPlayback(false)
            }
        } else {
            val queue = queueManager
            if (queue.size > 0) {
                val track = queue.getTrack(queue.currentPosition(), null)
                if (track != null) {
                    logDebug("No audiosource loaded.  Reloading current track")
                    restoreTrack(track)
                    // The recursion happens only when restoreTrack left a source. A failed prepare
                    // clears the source, which ends the recursion.
                    if (getPlayer().currentSource != null) {
                        resumePlayback(true)
                    }
                }
            }
        }
    }

    /**
     * Decides what happens past the end of the queue. It returns true when a track is ready to
     * play. With userSkip true it only moves the position and leaves starting playback to the
     * caller.
     */
    fun handleEndOfQueue(userSkip: Boolean): Boolean {
        logDebug("End of queue reached")
        val mode = getEndOfQueueMode()
        val state = serviceState
        val shuffleMode = (state.shuffleMode().value as Number).toInt()
        // In shuffle modes 2 and 3 FenteBex or BelreTix refills the queue, and the end-of-queue
        // mode is not used.
        if (shuffleMode == 2) {
            getFenteBex().refill()
        } else if (shuffleMode == 3) {
            getBelreTix().refill()
        } else {
            val position: Int
            // Mode 12 switches to shuffle mode 2 and refills from FenteBex. A shuffled queue is
            // cleared first and its position set to 0.
            if (mode == 12) {
                val queue = queueManager
                if (shuffleMode == 1) {
                    queue.clear()
                    position = 0
                } else {
                    position = queue.currentPosition()
                }
                onRepeatEvent(ShuffleModeEvent(2))
                ShuffleModeEvent.postCount(2)
                getFenteBex().refill()
            } else {
                if (mode != 13) {
                    // Mode 1 on a user skip jumps back to the first track of a queue that is not
                    // empty.
                    if (mode == 1 && userSkip) {
                        val queue = queueManager
                        if (queue.size > 0) {
                            queue.setPosition(1)
                            return true
                        }
                    }
                    val filler = components.get(QueueFiller::class) as QueueFiller
                    val fillerQueue = filler.queue
                    // Mode 14 stops playback and clears the queue through commands 0 and 101.
                    if (mode != 3) {
                        if (mode != 14) {
                            val pending = filler.pendingTracks
                            if (pending.isEmpty()) {
                                CommandEvent.postAction(0)
                                return false
                            }
                            // Other modes move the filler's pending tracks into the queue. Modes 2
                            // and 15 switch to shuffle mode 1 and the rest to mode 0. Empty
                            // pending stops playback.
                            val newShuffleMode = if (mode == 2 || mode == 15) 1 else 0
                            fillerQueue.replaceAll(FillQueueAction(fillerQueue, filler, newShuffleMode))
                            ShuffleModeEvent.postCount(newShuffleMode)
                            pending.clear()
                            filler.nextIndex = -1
                            return true
                        }
                        CommandEvent.postAction(0)
                        CommandEvent.postAction(101)
                        return false
                    }
                    // In mode 3 the filler queue moves to nextIndex, which prepareNextTrack set to
                    // 1. No track starts here, and the next source already points at queue track
                    // 1.
                    if (fillerQueue.size > 0) {
                        fillerQueue.setPosition(filler.nextIndex)
                        return true
                    }
                    return false
                }
                // Mode 13 works like mode 12 but switches to shuffle mode 3 and refills from
                // BelreTix.
                val queue = queueManager
                if (shuffleMode == 1) {
                    queue.clear()
                    position = 0
                } else {
                    position = queue.currentPosition()
                }
                onRepeatEvent(ShuffleModeEvent(3))
                ShuffleModeEvent.postCount(3)
                getBelreTix().refill()
            }
            // The saved position is restored after the refill, so loadNext below looks past the
            // point where the queue ended.
            queueManager.setPosition(position)
        }
        val next = queueManager.loadNext()
        if (next != null) {
            queueManager.setPosition(queueManager.currentPosition() + 1)
            // The play state is set to 0 before playTrackNow, so the new track goes through a full
            // stop, prepare and start instead of the transition branch.
            if (!userSkip) {
                state.playState.state = 0
                playTrackNow(next)
            }
            return true
        }
        return false
    }

    /**
     * For example, a 30 second forward step at 10000 ms seeks to 40000. A 10 second back step at
     * 4000 ms asks for -6000, which seekTo clamps to 0.
     */
    fun seekRelative(forward: Boolean) {
        val position = getPlayer().getPosition()
        val state = serviceState
        seekTo(
            if (forward) (state.seekForwardSeconds.value.value as Number).toInt() * 1000 + position
            else position - (state.seekBackSeconds.value.value as Number).toInt() * 1000
        )
    }

    fun getLibraryController(): LibraryController {
        return components.get(LibraryController::class) as LibraryController
    }

    /**
     * Moves one 1-based queue entry to another position and keeps the current position on the same
     * track.
     */
    fun moveQueueItem(event: MoveQueueItemEvent) {
        val sourceTrack = queueManager.getTrack(event.from, null)
        val destinationTrack = queueManager.getTrack(event.to, null)
        if (sourceTrack != null && destinationTrack != null) {
            val queue = queueManager
            // The entries are rebuilt from the queue rows, entry ids included, so MoveEntryAction
            // updates the existing rows.
            val sourceEntry = QueueEntry(sourceTrack.position, sourceTrack.id, sourceTrack.shufflePosition)
            sourceEntry.entryId = sourceTrack.entryId
            val destinationEntry = QueueEntry(destinationTrack.position, destinationTrack.id, destinationTrack.shufflePosition)
            destinationEntry.entryId = destinationTrack.entryId
            var currentPosition = queue.currentPosition()
            // For current position 5, moving 5 to 7 follows the track to 7, moving 2 to 7 shifts
            // the current position to 4, and moving 8 to 3 shifts it to 6.
            if (sourceTrack.getQueuePosition() == currentPosition) {
                queue.setPosition(destinationTrack.getQueuePosition())
            } else if (sourceTrack.getQueuePosition() < currentPosition && destinationTrack.getQueuePosition() >= currentPosition) {
                currentPosition--
                queue.setPosition(currentPosition)
            } else if (sourceTrack.getQueuePosition() > currentPosition && destinationTrack.getQueuePosition() <= currentPosition) {
                currentPosition++
                queue.setPosition(currentPosition)
            }
            runQueueTransaction(queue.database, MoveEntryAction(queue, sourceEntry, destinationEntry, 1))
            prepareNextTrack(this)
        }
    }

    /**
     * MediaBrowserServiceCompat only returns a binder for media browser intents. Every other bind
     * gets the service's own binder.
     */
    override fun onBind(intent: Intent?): IBinder {
        return super.onBind(intent) ?: binder
    }

    /**
     * A failure during initialization is logged, and the service still registers for events.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            initializeService()
        } catch (e: Throwable) {
            AppLog.error("safeRun", e.message, e)
        }
        EventSubscriber.register(this)
        EventSubscriber.bindLifecycle(this)
    }

    /**
     * Tears the service down in order: scoped subscriptions end, EventBus delivery stops, the
     * shutdown time is saved, each component stops, and the shutdown task is queued.
     */
    override fun onDestroy() {
        super.onDestroy()
        logDebug("Shutting down music service")
        // Completing the subject ends every subscription scoped to this service, the event stream
        // included.
        completionSubject.onComplete()
        EventSubscriber.clearSticky(MusicService::class.java)
        EventSubscriber.unregister(this)
        val state = serviceState
        val now = listOf(System.currentTimeMillis())
        // Keeps the last nine times plus now, so at most 10 are stored. That is the count
        // initializeService checks for a shutdown loop.
        val shutdownTimes = state.getShutdownTimes().takeLast(9) + now
        val editor = Settings.preferences().edit()
        editor.putString("musicSessionsSettings_shutdownTimes", shutdownTimes.joinToString(",", transform = ToStringFunction(0)))
        editor.apply()
        state.isRunning = false
        val applicationContext = applicationContext
        // Iterating a copy keeps the loop apart from any change to the registry's list. One
        // component's failure is logged and the others still stop.
        for (component in components.items.toList()) {
            try {
                (component as ServiceComponent).onStop(applicationContext)
            } catch (e: Throwable) {
                AppLog.error("safeRun", e.message, e)
            }
        }
        executor.execute(ShutdownTask(this, 8))
    }

    /**
     * Each BACKGROUND subscriber only forwards its event to eventSubject, so the work runs on the
     * executor and not on the EventBus thread. Priority 99 puts these subscribers before
     * lower-priority ones of the same thread mode.
     */
    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: QueueChangedEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: PlayFilesEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ResolveItemsEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: QueueActionEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: PlayItemsEvent) {
        eventSubject.onNext(event)
    }

    /**
     * Handled on the posting thread. It replaces any earlier subscription, so one queue-count
     * stream at a time feeds QueueCountCallback 12 on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: QueueRefreshEvent) {
        try {
            val queue = queueManager
            val countCallback = QueueCountCallback(queue, 12)
            queueCountDisposable?.dispose()
            queueCountDisposable = queue.queueDao.observeCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this).subscribe({ countCallback.invoke(it) }, RxUtils.defaultConsumer())
        } catch (e: Throwable) {
            AppLog.error("safeRun", e.message, e)
        }
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: MoveQueueItemEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RemoveDuplicatesEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RemoveQueueItemEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RemoveQueueItemsEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RepeatModeEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: AlbumArtChangedEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ShuffleModeEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ShutdownEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EmbeddedArtChangedEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: TagsChangedEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: LicenseEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: WidgetCommandEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CommandEvent) {
        eventSubject.onNext(event)
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceStartupEvent) {
        eventSubject.onNext(event)
    }

    /**
     * Each start runs its intent as an IntentTask on the executor, after any work already queued
     * there.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (AppUtils.isAtLeastSdk(26)) {
            startForegroundSafely()
        }
        executor.execute(IntentTask(3, intent, this))
        // After a detected shutdown loop the service returns START_NOT_STICKY (2), so the system
        // does not recreate it. Otherwise it returns START_STICKY (1).
        if (serviceState.shutdownLoopDetected) {
            return 2
        }
        return 1
    }

    /** The service's playback state and settings (the same object as serviceState). */
    val playbackSettings: ServiceState
        get() = serviceState

    /** The queue position of the current track. */
    fun queuePosition(): Int = queueManager.position

    fun getPlayer(): PlaybackManager {
        return components.get(PlaybackManager::class) as PlaybackManager
    }

    fun getNowPlaying(): NowPlayingManager {
        return components.get(NowPlayingManager::class) as NowPlayingManager
    }

    /**
     * The busy event is posted before the work and cleared after it, even when removal throws. The
     * next source is cleared and chosen again, because the removed tracks may include it.
     */
    fun removeDuplicateTracks() {
        EventBus.getDefault().post(BusyEvent(true))
        try {
            val removed = queueManager.removeDuplicates()
            getPlayer().setAudioSource(null, true)
            prepareNextTrack(this)
            val message = AppUtils.getFormattedString(R.string.duplicates_removed, removed)
            EventBus.getDefault().post(ToastEvent(message))
        } catch (e: Throwable) {
            AppLog.error("safeRun", e.message, e)
        }
        EventBus.getDefault().post(BusyEvent(false))
    }

    override fun getDestroySubject(): CompletableSubject {
        return completionSubject
    }

    /**
     * Clients asking for recent or suggested media get those roots with the same extra set. Every
     * other client gets the main root, which reports search support.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        val browser = components.get(AutoBrowser::class) as AutoBrowser
        if (rootHints != null) {
            if (rootHints.getBoolean("android.service.media.extra.RECENT")) {
                val extras = Bundle()
                extras.putBoolean("android.service.media.extra.RECENT", true)
                return BrowserRoot("gmmp.recent", extras)
            }
            if (rootHints.getBoolean("android.service.media.extra.SUGGESTED")) {
                val extras = Bundle()
                extras.putBoolean("android.service.media.extra.SUGGESTED", true)
                return BrowserRoot("gmmp.library.browse.top.albums", extras)
            }
        }
        val extras = Bundle()
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
        return BrowserRoot("gmmp.browser.root", extras)
    }

    /**
     * detach lets the AutoBrowser send the children later, after this method returns. The parent
     * id and result go into its request stream.
     */
    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        val browser = components.get(AutoBrowser::class) as AutoBrowser
        result.detach()
        browser.childrenRequests.onNext(Pair(parentId, result))
    }

    override fun dispatch(event: Any) {
        throw NullPointerException()
    }

    /**
     * A negative position becomes 0. The clamped value is stored as the saved position and also
     * pushed to the media session's position stream.
     */
    fun seekTo(position: Int) {
        val clamped = Math.max(0, position)
        getPlayer().seekTo(clamped)
        serviceState.position().value = clamped
        val session = getMediaSession()
        val service = session.service
        service?.getCurrentPosition()
        session.positionSubject.onNext(clamped)
    }

    /**
     * As in onLoadChildren, the result is detached and the query, extras and result go into the
     * AutoBrowser search stream.
     */
    override fun onSearch(query: String, extras: Bundle?, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        val browser = components.get(AutoBrowser::class) as AutoBrowser
        result.detach()
        browser.searchRequests.onNext(Triple(query, extras, result))
    }

    /**
     * Repeat mode 1 forces mode 3, and mode 3 with shuffle mode 1 becomes 15. For example, repeat
     * 1 with shuffle 1 gives 15, while repeat 0 with end-of-queue action 12 gives 12.
     */
    fun getEndOfQueueMode(): Int {
        val state = serviceState
        val mode = if ((state.repeatMode().value as Number).toInt() == 1) {
            3
        } else {
            (state.endOfQueueAction.value.value as Number).toInt()
        }
        if (mode == 3 && (state.shuffleMode().value as Number).toInt() == 1) {
            return 15
        }
        return mode
    }

    /**
     * Each removal skips prepareNextTrack, and it runs once at the end for the whole batch.
     */
    fun removeTracks(event: RemoveQueueItemsEvent) {
        // Remove from the highest position down so the remaining positions stay valid
        for (position in event.positions.sortedDescending()) {
            val track = queueManager.getTrack(position, null)
            if (track != null) {
                handleCommand(track, true)
            }
        }
        prepareNextTrack(this)
    }

    /**
     * Advances the queue after a track finishes. The track that finished is removed when
     * removePlayedTracks is on, and the new current track's state is reset.
     */
    fun onTrackCompleted() {
        var next = queueManager.loadNext()
        if (next != null) {
            queueManager.setPosition(queueManager.currentPosition() + 1)
            moveToPrevious()
        } else {
            moveToPrevious()
            // When handleEndOfQueue finds nothing, an empty queue stops playback. Otherwise the
            // position returns to 1 without starting playback.
            if (!handleEndOfQueue(false)) {
                val queue = queueManager
                if (queue.size == 0) {
                    stopPlayback(false)
                    return
                }
                queue.setPosition(1)
                return
            }
            // After a successful end-of-queue step, null makes resetTrackState load whatever track
            // is now current in the queue.
            next = null
        }
        resetTrackState(next)
        prepareNextTrack(this)
    }
}
