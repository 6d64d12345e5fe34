package app.ui.queue

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.callback3.SharedElementPair
import app.event.CurrentTrackEvent
import app.event.RemoveDuplicatesEvent
import app.files.FileEntry
import app.functions.MiscQueryFunction
import app.media.QueueStats
import app.player.ui.QueueDetails
import app.player.ui.QueueState
import app.query.QueueColumn
import app.query.TrackColumn
import app.queue4.QueueManager
import app.ui.base.BasePresenter
import app.viewmodel.BaseAdViewModel
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.lambda.AlbumTagLambda
import data.model.QueueItem
import events.ViewModeChangedEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import query.QueryBuilder
import query.QueryOrderBy
import query.QueryParams

/**
 * Presenter of the queue screen and the mini player. The queue is the music service's queue
 * (its QueueManager); the presenter keeps the loaded rows and the current position in [state].
 */
abstract class BaseQueuePresenter<V : BaseQueueView>(context: Context) : BasePresenter<V>(context) {

    /** Queue rows, position, details and metadata lines of this presenter. */
    val state: QueueState = QueueState()

    /** The same state, under the name the metadata callbacks use. */
    @get:JvmName("queueStateValue")
    val queueState: QueueState get() = state

    fun getQueueState(): QueueState = state

    private val queueSubscriptions = CompositeDisposable()

    /** The queue's size and total time, as last read from the queue table. */
    private var queueStats: QueueStats? = null

    /** The queue of the running music service, or null while the service is not bound. */
    protected val queueManager: QueueManager?
        get() = musicService?.queueManager

    /** Sets the view this presenter drives (a kept presenter gets the new fragment's view). */
    fun attachView(view: V) {
        setView(view)
    }

    /** Same as [attachView], under the name the queue dialog uses. */
    fun bindView(view: V) {
        setView(view)
    }

    /** A fragment bound this presenter: it follows that owner's lifecycle from now on. */
    open fun onLifecycleAttached(owner: LifecycleOwner) {
        setLifecycleOwner(owner)
    }

    /**
     * Gives each lifecycle behaviour registered so far the view's lifecycle, once the view is
     * created (before that, its create event gives it to them).
     */
    fun attachBehaviors(view: Any) {
        val owner = view as? LifecycleOwner ?: return
        if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        getHandlers(BaseAdViewModel::class)?.forEach { (it as BaseAdViewModel).bindLifecycle(owner) }
    }

    /**
     * Starts the lifecycle behaviours of a screen already started (the others start with their
     * screen, once its views exist), then loads and follows the queue.
     */
    fun startBehaviors() {
        getHandlers(BaseAdViewModel::class)?.forEach { if ((it as BaseAdViewModel).isStarted()) it.onStart() }
        reloadQueue(false)
        observeQueue()
        refreshPlaybackPosition()
    }

    /** Publishes the service's current queue position and lets the view mark that row. */
    fun notifyCurrentItems() {
        val manager = queueManager ?: return
        state.getQueuePosition().onNext(manager.position)
        view?.updateSelection()
    }

    /** Adds a shared element of the view for the next screen transition. */
    fun registerSharedElement(pair: SharedElementPair) {
        addSharedElement(pair)
    }

    /** Shows the queue details the state holds, on a view that shows them. */
    fun updateDialogs() {
        val details = state.queueDetails ?: return
        (view as? LibraryView)?.showDialog(details)
    }

    /**
     * Loads the queue rows again from the queue table. Without [force], rows already loaded are
     * kept.
     */
    fun reloadQueue(force: Boolean) {
        if (!force && state.items.isNotEmpty()) return
        val manager = queueManager ?: return
        queueSubscriptions.add(
            Single.fromCallable<List<QueueItem>> { manager.queueDao.loadQueue() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rows ->
                    state.items = rows
                    view?.refreshContent()
                }, { error -> logError(error) })
        )
    }

    /**
     * Follows the size and total time of the queue (each change reloads the rows and the details)
     * and the playing position the manager keeps (each move updates the details).
     */
    fun observeQueue() {
        val manager = queueManager ?: return
        queueSubscriptions.add(
            manager.queueDao.observePlayback()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ stats ->
                    queueStats = stats
                    reloadQueue(true)
                    refreshPlaybackPosition()
                }, { error -> logError(error) })
        )
        queueSubscriptions.add(
            manager.currentPosition.value.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refreshPlaybackPosition() }, { error -> logError(error) })
        )
    }

    /** The playing track changed: the mark moves to its row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentTrackEvent) = refreshPlaybackPosition()

    /** The queue menu chose another view mode: the rows take it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewModeChangedEvent) {
        view?.updateSelection()
    }

    /**
     * Updates the queue details with the service's current position, the queue's size and total
     * time and the playing track's time (seconds, as the library keeps them).
     */
    fun refreshPlaybackPosition() {
        val manager = queueManager ?: return
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        val trackCount = queueStats?.trackCount ?: manager.queueSize
        state.queueDetails = QueueDetails(
            // Position is 0 when no track is current or the queue is empty.
            if (track != null && trackCount > 0) manager.position else 0,
            trackCount,
            track?.duration ?: 0,
            queueStats?.totalDuration ?: 0
        )
        notifyCurrentItems()
    }

    /** Uses [lines] (short form) and [fullLines] as the rows' metadata lines for the current key. */
    fun setDefaultQueue(lines: ListItem, fullLines: ListItem) {
        val key = state.keyState.currentValueState().value ?: QueueState.DEFAULT_KEY
        state.linesByKey[key] = listOf(lines, fullLines)
    }

    /** Uses the default metadata lines (title and duration, artist) for the current key instead of the user's. */
    fun restoreQueue() {
        setDefaultQueue(WidgetTextFormats.getNowPlayingTextFormat(8, false), WidgetTextFormats.getNowPlayingTextFormat(8, true))
    }

    /** The rows' text lines: the default ones, then those of the queue's metadata setting (AlbumTagLambda kind 3). */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        restoreQueue()
    }

    /** On each start (back from the queue's Select metadata page too), the setting is followed again. */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        ObservableUtils.subscribeWith(LiveDataFlows.bindTo(state.metadataModel, owner), AlbumTagLambda(3, this, null))
    }

    /**
     * Opens the screen that saves the queue to a playlist: the queue's files, in play order, are
     * handed on as the selection (MiscQueryFunction 14 posts them and the page).
     */
    fun saveTo() {
        val manager = queueManager ?: return
        queueSubscriptions.add(
            Single.fromCallable {
                val order = if (manager.isShuffle) QueueColumn.SHUFFLE_POSITION else QueueColumn.TRACK_POSITION
                manager.queueDao.getSongs(QueryBuilder.queueQuery(QueryParams(listOf(TrackColumn.URI), orderBy = listOf(QueryOrderBy(order, false)))))
                    .map { FileEntry(File(it.path), null) }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ files -> MiscQueryFunction(14).invoke(files) }, { error -> logError(error) })
        )
    }

    /**
     * The music service removes every later occurrence of a track already in the queue (and
     * prepares the next track again); the rows follow the queue's new size.
     */
    fun onRemoveDuplicatesSelected() {
        EventBus.getDefault().post(RemoveDuplicatesEvent())
    }

    /** The mini player's metadata lines changed: the rows and the current one are shown again. */
    fun onMiniPlayerMetadataChanged() {
        notifyCurrentItems()
        view?.refreshContent()
    }

    /** A view is attached: the queue is followed anew for it. */
    override fun pauseObservers() {
        queueSubscriptions.clear()
        super.pauseObservers()
        observeQueue()
    }

    private fun logError(error: Throwable) {
        android.util.Log.e(logTag, "queue", error)
    }
}
