/*
 * Keeps a playing-information view in step with the current track by reading the sticky
 * TrackChangeEvent from EventBus and pushing titles, duration and metadata lines into the view.
 * Track changes go through trackSubject to updateTitle on the main thread. Metadata requests go
 * through metadataSubject: the lines asset is updated on an io thread, and its lines are bound to
 * the view on the main thread. Stream subscriptions are made in onStart and disposed at ON_STOP,
 * while EventBus registration is made in onResume and removed in onDestroy. state.info.titleSet is
 * the shared flag: clearing it makes the next title be applied again even when the text is
 * unchanged.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose

import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.FlowBuilder
import transition.TransitionSharedElement as ContainerItem
import prefs.SettingsStore

class PlayingInfoBehavior(
        val context: Context,
        val presenter: BasePresenter<*>,
        val view: PlayingInfoView,
        val state: PlayingInfoState) : LifecycleBehavior() {
    val trackSubject = PublishSubject.create<Track>()
    /**
     * A PublishProcessor does not replay, so only subscribers present at emission time (from
     * onStart on) receive a MetadataUpdate.
     */
    val metadataSubject = PublishProcessor.create<MetadataUpdate>()
    val queueInfo = QueueInfo()
    /**
     * Milliseconds timestamp, changed only by a forced updateMetadata; because it is part of
     * MetadataUpdate, a new value makes an otherwise equal update pass distinctUntilChanged.
     */
    var lastUpdate = Date().time

    /**
     * With a service, the player duration is integer-divided by 1000, so 185999 gives 185;
     * otherwise the sticky event's track duration is returned as is, or 0 when there is no event
     * or track.
     */
    fun getDurationSeconds(): Int {
        presenter.currentService()?.let { service ->
            return service.getPlayer().getDuration() / 1000
        } ?: run {
            return EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.track?.duration
                    ?: 0
        }
    }

    fun loadCurrentTrack() {
        var updated = false

        // A missing sticky event or a null track leaves updated false, and the title is cleared to
        // an empty string.
        EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.let { event ->
            if (event.track != null) {
                val track = event.track
                state.info.track = track
                if (track != null) {
                    updateTitle(track.title ?: "")
                }

                updated = true
            }
        }

        if (!updated) {
            updateTitle("")
        }
    }

    fun updateTitle(value: String) {
        val playingInfo = state.info
        // Skips the work when a title is already set and the text is equal; clearing titleSet
        // forces the view and transition to be redone for the same text.
        if (!playingInfo.titleSet || value != playingInfo.title) {
            val title = value
            playingInfo.title = title
            playingInfo.titleSet = true

            val view = this.view.rootView()
            this@PlayingInfoBehavior.view.setTitle(title)
            presenter.applyTransition(ContainerItem(view, title), true)

            // A blank title sends null metadata; otherwise the subtitle is the track's
            // displayName, or an empty string without a track.
            if (title.isNotBlank()) {
                val track = state.info.track
                val subtitle = track?.displayName() ?: ""
                this@PlayingInfoBehavior.view.setMetadata(WidgetSize(title,
                        subtitle),
                        playingInfo.animate)
            } else {
                this@PlayingInfoBehavior.view.setMetadata(null, playingInfo.animate)
            }
        }
    }

    fun postUpdate(delayMs: Int) {
        val runnable = Runnable { updateMetadata(false) }

        // With a delay of zero or less, updateMetadata runs synchronously on the calling thread.
        if (delayMs > 0) {
            MainHandler.handler.postDelayed(runnable, delayMs.toLong())
        } else {
            runnable.run()
        }
    }

    fun updateMetadata(force: Boolean) {
        if (force) {
            lastUpdate = Date().time
        }

        // Nothing is emitted when there is no sticky event or its track is null.
        EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.let { event ->
            event.track?.let { track ->
                val info = queueInfo.snapshot()
                metadataSubject.onNext(MetadataUpdate(WidgetBinding(track,
                        EventBus.getDefault().getStickyEvent(WidgetProvider::class.java)?.track,
                        info.first,
                        info.second),
                        view.colorMap(),
                        lastUpdate))
            }
        }
    }

    /**
     * postUpdate(0) runs updateMetadata(false) immediately, so metadata is requested twice here.
     */
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        loadCurrentTrack()

        if (isActive()) {
            view.setDuration(getDurationSeconds())
        }

        postUpdate(0)
        updateMetadata(false)
    }

    override fun onResume(lifecycleOwner: LifecycleOwner) {
        // onResume repeats through the lifecycle, and EventBus rejects registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(trackChange: TrackChangeEvent) {
        if (isActive()) {
            // A new track forces the title to be reapplied and stamps a new lastUpdate; for other
            // changes the title is reapplied only when the albumArt_preferEmbedded setting is on.
            val useEmbedded = trackChange.newTrack
            if (useEmbedded) {
                state.info.titleSet = false
            } else {
                val preferences = SettingsStore.settings
                if (preferences.getBoolean("albumArt_preferEmbedded", false)) {
                    state.info.titleSet = false
                }
            }

            // A null track is replaced by EmptyTrack so the title path still runs and clears the
            // title.
            trackChange.track?.let { trackSubject.onNext(it) } ?: run { trackSubject.onNext(EmptyTrack()) }
            updateMetadata(useEmbedded)

            if (isActive()) {
                view.setDuration(getDurationSeconds())
            }

            postUpdate(0)
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // Every subscription below is disposed at ON_STOP, so these streams live only between
        // onStart and onStop.
        val provider = AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_STOP)

        /*
         * Track changes
         */
        trackSubject
                // 1. Determine if we should provide an update
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // Passes when no title is set yet or the track differs by equals from the
                    // stored one.
                    !state.info.titleSet || it != state.info.track
                }
                .map {
                    // The stored track is written on the main thread before the title is
                    // applied.
                    state.info.track = it
                    it.title ?: ""
                }
                // 2. Update the title header
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(provider)
                .subscribe { updateTitle(it) }

        /*
         * Metadata updates
         */
        metadataSubject
                // 1. Map track to metadata and colors
                .observeOn(Schedulers.io())
                .distinctUntilChanged()
                .map {
                    // When lines is null the list stays empty and nothing is bound to the view.
                    val results = ArrayList<Array<CharSequence>>()

                    state.info.lines?.let { asset ->
                        asset.update(it.metadata, it.colors)
                        val count = asset.count()
                        // A count of 0 gives the empty range 0..-1, so no lines are read.
                        for (index in 0..(count - 1)) {
                            results.add(asset.getLine(index))
                        }
                    }

                    results
                }
                // 2. Bind to playing information
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(provider)
                .subscribe { updates ->
                    Helpers.log(this, "Updating playing info metadata")
                    // The view line index matches the asset line index.
                    for (index in updates.indices) {
                        view.setLine(index, updates[index])
                    }
                }

        /*
         * Color setting updates
         */
        Helpers.observeSetting(ThemeSettings.colorPreferences(), "!playingColorAccent", null)
                ?.let {
                    // A change to the playing accent color setting re-requests metadata so the
                    // colors are applied again.
                    it
                            .distinctUntilChanged()
                            .observeOn(AndroidSchedulers.mainThread())
                            .autoDispose(provider)
                            .subscribe { updateMetadata(false) }
                }

        /*
         * Queue updates
         */
        val queue = EventBus.getDefault().getStickyEvent(MusicService::class.java)
        val queueInfo = this.queueInfo

        // Seeds the queue size from the sticky MusicService when one exists.
        queue?.let { queueInfo.queueSize = it.getQueueCount() }
        // Equal counts are dropped and a burst of changes within one second yields only the last
        // count, handled on the main thread.
        GMDatabase.Builder.getInstance(context)
                .getBookmarkDao()
                .observeCount()
                // 1. Determine if we should provide an update based on queue size
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .distinctUntilChanged()
                .debounce(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(provider)
                .subscribe { newSize ->
                    if (queueInfo.lastSize != newSize) {
                        queueInfo.queueSize = newSize
                        updateMetadata(false)
                    }
                }

        // 2. Determine if we should provide an update based on queue position
        FlowBuilder.scoped<Int>(queueInfo.positionSource().value, provider)
                .subscribe {
                    // Refreshes only when the emitted position differs from the stored position.
                    if (queueInfo.position != it) {
                        updateMetadata(false)
                    }
                }

        // Runs after onStop cleared titleSet, so the current title is applied again on every
        // start.
        loadCurrentTrack()
    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
        // Require title text to be set when started
        state.info.titleSet = false
    }

    override fun release() {
        state.info.lines?.let { view.unbindLines(it) }
    }

    /**
     * As a data class its equality covers all three fields, which is what distinctUntilChanged
     * compares.
     */
    data class MetadataUpdate(val metadata: WidgetBinding, val colors: Map<Int, Int>, val forceUpdate: Long)

    /**
     * A WidgetProvider event only refreshes metadata while the behavior is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(nextTrack: WidgetProvider) {
        if (isActive()) {
            updateMetadata(false)
        }
    }
}
