/*
 * Keeps every placed app widget in step with playback. Each of these triggers a fresh WidgetState:
 * greenrobot EventBus events, two theme colour flows, the bookmark count and a queue preference.
 * Most handlers rebuild the whole state from sticky events and static getters and override only
 * the field their own event carries. updateWidgets then sends a copy to each widget id of the six
 * provider classes through that provider's updateSubject. When there is no current track, the
 * music service is bound briefly instead of drawing, until one bind succeeds. init must run first,
 * because every path reads the lateinit context.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import art.AlbumArtModel as ArtKey
import app.events.EventSubscriber
import app.functions.Aesthetic
import app.event.CountEvent
import app.event.CurrentTrackEvent
import app.event.QueueIndexEvent
import app.event.SeekPosition
import app.event.TrackHolder
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.widgets.Widget2x1Provider
import prirelor.gmmp.widgets.Widget2x2Provider
import prirelor.gmmp.widgets.Widget4x1Provider
import prirelor.gmmp.widgets.Widget4x2Provider
import prirelor.gmmp.widgets.Widget4x4Provider
import prirelor.gmmp.widgets.WidgetResize4x1Provider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import prirelor.gmmp.util.Logger
import app.media.Track2 as Track
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.playinginfo.PositionPairHolder
import app.playback.MusicServiceConnection
import app.helpers.LogTagged
import util.subscribeFlowableLogged
import util.subscribeLogged
import kotlin.reflect.KClass

/**
 * As a single object, it shares its providers, its subscriptions and its initialized flag across
 * the background threads that EventBus and Rx deliver on.
 */
object WidgetUpdater : EventSubscriber, LogTagged {

    /**
     * Only init sets this. Any handler or buildWidgetState call before init throws
     * UninitializedPropertyAccessException. The exception is initializeWidgets, whose catch logs
     * the failure instead.
     */
    private lateinit var context: Context

    // Each provider is made with its update stream subscribed (as the providers' own suppliers do).
    private val widget2x1Provider = lazy { Widget2x1Provider().apply { updateWidgets() } }

    /**
     * Kotlin's lazy is synchronized by default, so handlers running at the same time on different
     * threads still build each provider at most once.
     */
    private val widget2x2Provider = lazy { Widget2x2Provider().apply { updateWidgets() } }

    private val widget4x1Provider = lazy { Widget4x1Provider().apply { updateWidgets() } }

    private val widget4x2Provider = lazy { Widget4x2Provider().apply { updateWidgets() } }

    private val widget4x4Provider = lazy { Widget4x4Provider().apply { updateWidgets() } }

    private val widgetResize4x1Provider = lazy { WidgetResize4x1Provider().apply { updateWidgets() } }

    private val subscriptions = CompositeDisposable()

    /**
     * This is public. Its position pair becomes every state's queueState, and init also watches
     * its preference to trigger redraws.
     */
    @JvmField val queueHolder = PositionPairHolder()

    /**
     * Becomes true only after a bind returns without throwing. Nothing here resets it, so after
     * one success the null-track path no longer binds.
     */
    private var initialized = false

    /**
     * Sends the state to every placed widget of the six provider classes, each copy with its own
     * widgetId. For example, two 4x1 widgets with ids 7 and 9 cause two onNext calls on the 4x1
     * provider, one with widgetId 7 and one with widgetId 9. A class with no placed widgets gets
     * an empty id list, but its provider is still created, which starts its update stream.
     */
    @JvmStatic fun updateWidgets(state: WidgetState) {
        val track = state.track
        val appWidgetManager = state.appWidgetManager

        // The track check runs once per provider class
        for (providerClass in listOf(
                Widget2x1Provider::class,
                Widget2x2Provider::class,
                Widget4x1Provider::class,
                Widget4x2Provider::class,
                Widget4x4Provider::class,
                WidgetResize4x1Provider::class
        )) {
            // With a null track there is nothing to draw. The first loop pass tries
            // initialization, and later passes retry only if that attempt threw.
            if (track != null) {

                val provider = getProvider(providerClass)
                // The system supplies the ids for this provider's component, so the widgetId in
                // the incoming state is ignored and replaced by copy.
                for (widgetId in appWidgetManager.getAppWidgetIds(
                        ComponentName(state.context, providerClass.java)
                ).toList()) {
                    provider.updateSubject.onNext(
                            state.copy(widgetId = widgetId)
                    )
                }

            } else {

                // if not initialized, initialize widgets
                if (!initialized) {
                    initializeWidgets()
                }

            }
        }
    }

    /**
     * Binds the music service connection and schedules the unbind 1000 ms later on the main
     * thread, so the binding is held only briefly.
     */
    private fun initializeWidgets() {
        try {
            MusicServiceConnection(context).also {
                it.bind()
                AndroidSchedulers.mainThread().scheduleDirect({
                    it.unbind()
                }, 1000, TimeUnit.MILLISECONDS)
            }

            // Reached only if constructing and binding returned normally. A throw leaves the flag
            // false, so a later null-track update tries again.
            initialized = true
        } catch (e: Throwable) {
            // Any Throwable is logged with the text safeRun and its message, not propagated to the
            // event thread. This includes an unset context.
            Logger.error("safeRun", e.message, e)
        }
    }

    /**
     * Gathers the state for the given track. nextTrack comes from the sticky TrackHolder,
     * playState from SeekPosition.getPosition(), shuffleState from CountEvent.getCount() and
     * repeatState from QueueIndexEvent.getIndex(). widgetId is 0 because updateWidgets assigns the
     * real ids.
     */
    @JvmStatic
    fun buildWidgetState(track: Track?): WidgetState {
        // Reads the lateinit property once into a local. This throws if init has not run.
        val context = context

        return WidgetState(
                context = context,
                appWidgetManager = AppWidgetManager.getInstance(context),
                widgetId = 0,
                track = track,
                nextTrack = EventBus.getDefault().getStickyEvent(
                        TrackHolder::class.java
                )?.track,
                playState = SeekPosition.getPosition(),
                shuffleState = CountEvent.getCount(),
                repeatState = QueueIndexEvent.getIndex(),
                albumArt = createArtKey(track),
                queueState = queueHolder.getPositionPair()
        )
    }

    /**
     * Returns null when the track or its albumArtist is null. Otherwise the key is built from
     * album artist and file path with the flag true. For example, a track with a file path but no
     * albumArtist gets no art key.
     */
    private fun createArtKey(track: Track?) =
            track?.albumArtist?.let {
                ArtKey(
                        it,
                        track.filePath,
                        true
                )
            }

    /**
     * Maps a class to its lazy provider. The first .value call constructs the provider and
     * subscribes its updateWidgets stream. Any class other than the six throws, and that exception
     * surfaces in the calling handler.
     */
    private fun getProvider(providerClass: KClass<*>): AbstractWidgetProvider
            = when (providerClass) {
        Widget2x1Provider::class -> widget2x1Provider.value
        Widget2x2Provider::class -> widget2x2Provider.value
        Widget4x1Provider::class -> widget4x1Provider.value
        Widget4x2Provider::class -> widget4x2Provider.value
        Widget4x4Provider::class -> widget4x4Provider.value
        WidgetResize4x1Provider::class -> widgetResize4x1Provider.value
        else -> throw Exception("Unknown widget provider class")
    }

    /**
     * Redraws only the ids named in the event, for a single provider, instead of asking the
     * manager for every placed id. BACKGROUND mode keeps this off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(widgetEvent: WidgetUpdateEvent) {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        val context = context
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val nextTrack = EventBus.getDefault().getStickyEvent(TrackHolder::class.java)?.track
        val playState = SeekPosition.getPosition()
        val shuffleState = CountEvent.getCount()
        val repeatState = QueueIndexEvent.getIndex()
        val albumArt = createArtKey(track)
        val currentTrackWidgetState = queueHolder.getPositionPair()

        // Without a current sticky track, not even the listed ids are updated. The only possible
        // effect is the first-run service bind.
        if (track != null) {

            // Update Widgets by List of id
            val provider = getProvider(
                    widgetEvent.providerClass
            )
            for (widgetId in widgetEvent.appWidgetIds) {
                provider.updateSubject.onNext(
                        WidgetState(
                                context = context,
                                appWidgetManager = appWidgetManager,
                                widgetId = widgetId,
                                track = track,
                                nextTrack = nextTrack,
                                playState = playState,
                                shuffleState = shuffleState,
                                repeatState = repeatState,
                                albumArt = albumArt,
                                queueState = currentTrackWidgetState
                        )
                )
            }

        } else {

            if (!initialized) {
                initializeWidgets()
            }

        }
    }

    /**
     * Runs when the next track changes. nextTrack comes from the event itself, and every other
     * field is read fresh.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(trackHolder: TrackHolder) {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        val context = context
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val playState = SeekPosition.getPosition()
        val shuffleState = CountEvent.getCount()
        val repeatState = QueueIndexEvent.getIndex()
        val albumArt = createArtKey(track)
        val currentTrackWidgetState = queueHolder.getPositionPair()
        val nextTrack = trackHolder.track

        updateWidgets(
                WidgetState(
                        context = context,
                        appWidgetManager = appWidgetManager,
                        widgetId = 0,
                        track = track,
                        nextTrack = nextTrack,
                        playState = playState,
                        shuffleState = shuffleState,
                        repeatState = repeatState,
                        albumArt = albumArt,
                        queueState = currentTrackWidgetState
                )
        )
    }

    /**
     * Runs on seek changes. The event's position fills playState directly, and everything else is
     * read as buildWidgetState would read it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(seekPosition: SeekPosition) {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        val context = context
        val appWidgetManager = AppWidgetManager.getInstance(context)

        updateWidgets(
                WidgetState(
                        context = context,
                        appWidgetManager = appWidgetManager,
                        widgetId = 0,
                        track = track,
                        nextTrack = EventBus.getDefault().getStickyEvent(
                                TrackHolder::class.java
                        )?.track,
                        playState = seekPosition.position,
                        shuffleState = CountEvent.getCount(),
                        repeatState = QueueIndexEvent.getIndex(),
                        albumArt = createArtKey(track),
                        queueState = queueHolder.getPositionPair()
                )
        )
    }

    /**
     * Runs when the queue index changes. The event's index fills repeatState, and everything else
     * is read fresh.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(queueIndexEvent: QueueIndexEvent) {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        val context = context
        val appWidgetManager = AppWidgetManager.getInstance(context)

        updateWidgets(
                WidgetState(
                        context = context,
                        appWidgetManager = appWidgetManager,
                        widgetId = 0,
                        track = track,
                        nextTrack = EventBus.getDefault().getStickyEvent(
                                TrackHolder::class.java
                        )?.track,
                        playState = SeekPosition.getPosition(),
                        shuffleState = CountEvent.getCount(),
                        repeatState = queueIndexEvent.index,
                        albumArt = createArtKey(track),
                        queueState = queueHolder.getPositionPair()
                )
        )
    }

    /**
     * The event's track may be null. In that case updateWidgets takes its initialization branch
     * instead of drawing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(currentTrackEvent: CurrentTrackEvent) {
        val track = currentTrackEvent.currentTrack

        updateWidgets(buildWidgetState(track))
    }

    /**
     * Runs when the count changes. The event's count fills shuffleState, and the other fields are
     * read fresh.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(shuffleMode: CountEvent) {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        val context = context
        val appWidgetManager = AppWidgetManager.getInstance(context)

        updateWidgets(
                WidgetState(
                        context = context,
                        appWidgetManager = appWidgetManager,
                        widgetId = 0,
                        track = track,
                        nextTrack = EventBus.getDefault().getStickyEvent(
                                TrackHolder::class.java
                        )?.track,
                        playState = SeekPosition.getPosition(),
                        shuffleState = shuffleMode.count,
                        repeatState = QueueIndexEvent.getIndex(),
                        albumArt = createArtKey(track),
                        queueState = queueHolder.getPositionPair()
                )
        )
    }

    /**
     * Wires up every update source. The context is stored before registering for events, because
     * each handler reads it as soon as it runs.
     */
    fun init(context: Context) {
        this.context = context

        EventSubscriber.register(this)

        Aesthetic.init(context)

        // A null colour flow means no subscription is made. distinctUntilChanged drops repeats of
        // the same colour. Each new colour rebuilds the state for the current sticky track on the
        // computation scheduler and redraws all widgets.
        Aesthetic.get().colorFlow("!widgetColorAccent", null)
                ?.let {
                    subscriptions.add(
                            it.distinctUntilChanged()
                                    .observeOn(Schedulers.computation())
                                    .subscribeLogged {
                                        updateWidgets(
                                                buildWidgetState(
                                                        EventBus.getDefault().getStickyEvent(
                                                                CurrentTrackEvent::class.java
                                                        )?.currentTrack
                                                )
                                        )
                                    }
                    )
                }

        // Handled the same way as the first colour key, so a change in either colour redraws every
        // widget.
        Aesthetic.get().colorFlow("!widgetColorPrimaryDark", null)
                ?.let {
                    subscriptions.add(
                            it.distinctUntilChanged()
                                    .observeOn(Schedulers.computation())
                                    .subscribeLogged {
                                        updateWidgets(
                                                buildWidgetState(
                                                        EventBus.getDefault().getStickyEvent(
                                                                CurrentTrackEvent::class.java
                                                        )?.currentTrack
                                                )
                                        )
                                    }
                    )
                }

        // set current queue state
        EventBus.getDefault().getStickyEvent(
                MusicService::class.java
        )?.let {
            // Seeds pending with the service's queue size, but only if a sticky MusicService
            // exists when init runs. Otherwise pending keeps its prior value.
            queueHolder.pending = it.queueManager.queueSize
        }

        val bookmarkCount = GMDatabase.getInstance(context)
                .getBookmarkDao()
                .observeCount()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

        // When downstream is busy, onBackpressureLatest keeps only the newest count.
        // throttleLatest emits at most once per 5 seconds, sending the first item at once and the
        // latest at the window's end. For example, counts 3, 4 and 5 arriving within two seconds
        // yield 3 immediately and 5 when the window closes.
        subscriptions.add(
                bookmarkCount
                        .onBackpressureLatest()
                        .throttleLatest(5, TimeUnit.SECONDS)
                        .map {
                            // The state is built on the io thread. On the main thread,
                            // TrackQueryFunction kind 0 keeps the count as the queue length.
                            Pair(
                                    it,
                                    buildWidgetState(
                                            EventBus.getDefault().getStickyEvent(
                                                    CurrentTrackEvent::class.java
                                            )?.currentTrack
                                    )
                            )
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeFlowableLogged {
                            TrackQueryFunction(0).invoke(it)
                        }
        )

        // Redraws whenever the queue preference takes a new value. distinctUntilChanged skips
        // equal re-emissions, and the state is built and sent on the io scheduler.
        subscriptions.add(
                queueHolder.preference
                        .asObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .distinctUntilChanged()
                        .subscribeLogged {
                            updateWidgets(
                                    buildWidgetState(
                                            EventBus.getDefault().getStickyEvent(
                                                    CurrentTrackEvent::class.java
                                            )?.currentTrack
                                    )
                            )
                        }
        )
    }

}
