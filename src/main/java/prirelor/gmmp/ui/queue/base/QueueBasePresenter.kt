/*
 * Presents the play queue: it keeps first and second metadata line models for each source index in
 * QueueState, builds a paged track source and a summary source from the database, and feeds both
 * to the view. Lifecycle order matters: onCreate fills the models before building sources, onStart
 * wires position, layout, source index and theme flows and forces a rebuild, and onResume follows
 * the metadata lines preference, rebuilding as needed and then subscribing the sources. Track and
 * shuffle changes arrive through EventBus, and moves, removals and duplicate removal leave as
 * posted events.
 */
package prirelor.gmmp.ui.queue.base

import a9.ArtistHelpers
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import c9.OrderUpdater
import e9.AppExecutors
import prefs.SettingsStore
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.BasePresenter
import he.MetadataLinesModel
import i8.TrackEntry
import i8.TrackSummary
import jd.DataChangeListener
import mc.QueueState
import mc.QueueSummary
import nc.QueueView
import org.greenrobot.eventbus.ThreadMode
import q2.PreferenceStore
import r8.ArtistSortItem
import r8.Query
import r8.QueryBuilder
import s8.PlaybackKey
import v5.AppResources
import x8.ConfirmDialogEvent
import x8.MoveTrackEvent
import x8.RemoveDuplicatesEvent
import x8.RemoveTrackEvent
import x8.ShuffleChangeEvent
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import viewmode.DragUtils
import y7.CacheEntry
import rx.FlowBuilder
import rx.FlowCollector
import yc.ContextMenuBehavior
import yc.ContextMenuKey
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

abstract class QueueBasePresenter<V : QueueView>(context: Context) : BasePresenter<V>(context), DataChangeListener {
    /**
     * Built with this presenter as its argument; open so subclasses can supply their own state.
     */
    open val state: QueueState = QueueState(this)

    override fun pauseBehaviors() {
        super.pauseBehaviors()
        // Clears the summary shown by the view to all zeros while behaviors are paused.
        view?.updateSummaryInfo(QueueSummary(0, 0, 0, 0))
    }

    /**
     * Adapter positions are shifted up by one before posting, so a move from 0 to 3 is posted as
     * MoveTrackEvent(1, 4).
     */
    final override fun onMove(fromPos: Int, toPos: Int) {
        ArtistHelpers.log(this, "move $fromPos to $toPos")
        EventBus.getDefault().post(MoveTrackEvent(fromPos + 1, toPos + 1))
    }

    /**
     * Uses the same one-step shift as onMove: removing adapter position 0 posts
     * RemoveTrackEvent(1).
     */
    final override fun onRemove(position: Int) {
        ArtistHelpers.log(this, "remove $position")
        EventBus.getDefault().post(RemoveTrackEvent(position + 1))
    }

    /**
     * Applies the metadata lines models to every source index.
     * @param firstLineModel The [MetadataLinesModel] of the first line.
     * @param secondLineModel The [MetadataLinesModel] of the second line.
     */
    fun setMetadataModels(firstLineModel: MetadataLinesModel,
                          secondLineModel: MetadataLinesModel) {
        // Each index gets the same two-element list; element 0 is the first line, which onResume
        // compares against.
        DragUtils.sourceIndexes.forEach {
            state.metadataModels[it] = listOf(firstLineModel, secondLineModel)
        }
    }

    fun initMetadataModels() {
        // The branch depends only on whether the key exists, not on the stored value.
        if (!ArtistHelpers.containsKey("queueState_metadataModel", preferences)) {
            // No stored model, so use the defaults.
            val defaultDndFirstLineModel = AppResources.defaultMetadataLines(false)
            val defaultDndSecondLineModel = AppResources.defaultMetadataLines(true)

            // Fill metadataModels
            DragUtils.sourceIndexes.forEach {
                state.metadataModels[it] = listOf(defaultDndFirstLineModel,
                            defaultDndSecondLineModel)
            }
        } else {
            // Models found.
            val defaultDndFirstLineModel = MetadataLinesModel(8)
            // Both models parse the same stored string; the boolean picks which line is read.
            defaultDndFirstLineModel.parse(state.metadataLinesPreference.value, false)

            val defaultDndSecondLineModel = MetadataLinesModel(8)
            defaultDndSecondLineModel.parse(state.metadataLinesPreference.value, true)

            setMetadataModels(defaultDndFirstLineModel,
                    defaultDndSecondLineModel)
        }
    }

    fun updateMetadataLoader() {
        // Returns without binding or unbinding anything when no view is attached, since the
        // behavior needs the view.
        val v = (this.view ?: return)

        if (DragUtils.hasMetadata(state.adapterState.sourceIndex().value)) {
            // Only bind the metadata loader if none is bound yet.
            if (get(ContextMenuKey::class)?.isEmpty() != false) {
                bind(ContextMenuKey::class, ContextMenuBehavior(context, v))
            }
        } else {
            // Unbind loader.
            behaviors.remove(ContextMenuKey::class)
        }
    }

    override fun onResume(lifecycleOwner: LifecycleOwner) {
        FlowCollector.subscribe(
                androidx.activity.e_2.l(lifecycleOwner, state.metadataLinesPreference)) { lines: String ->
            if (!jh.l_2.p3(lines)) {
                state.customMetadataLines = true
                val firstLineModel = MetadataLinesModel(8)
                firstLineModel.parse(lines, false)
                val models = state.metadataModels[state.adapterState.sourceIndex().value]
                // Compares against what qg.l_2.E3 gives for the stored list, or null when the
                // current index has no models, so a missing entry always counts as a change.
                if (firstLineModel != (if (models != null) qg.l_2.E3(0, models) else null)) {
                    ArtistHelpers.log(this, "Updating metadata lines model")
                    val secondLineModel = MetadataLinesModel(8)
                    secondLineModel.parse(lines, true)
                    setMetadataModels(firstLineModel, secondLineModel)
                    pushQueueToView(this)
                    // The forced reload is needed because reloadSources derives the query columns
                    // from metadataModels; without it the old source would keep the old columns.
                    reloadSources(true)
                }
            } else if (state.customMetadataLines) {
                state.customMetadataLines = false
                ArtistHelpers.log(this, "Resetting metadata lines model")
                initMetadataModels()
                pushQueueToView(this)
                reloadSources(true)
            }
            // Runs on every emission, whichever branch was taken, so the view binds to the sources
            // as they stand after any reload.
            subscribeSources(lifecycleOwner)
        }
    }

    final override fun onCreate(lifecycleOwner: LifecycleOwner) {
        // Must run before reloadSources, which reads metadataModels to choose columns;
        // super.onCreate sits between them.
        initMetadataModels()
        super.onCreate(lifecycleOwner)
        reloadSources(false)
    }

    final override fun onStart(lifecycleOwner: LifecycleOwner) {
        val lifecycleProvider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

        FlowCollector.subscribe(
                FlowBuilder.bindTo(state.queuePosition(), lifecycleProvider)) { position: Int ->
            if (state.summary?.elapsedTrackTime != position) {
                updateTrackSummary()
            }
        }

        val adapterState = state.adapterState
        FlowCollector.subscribe(
                FlowBuilder.bindTo(adapterState.layoutType(), lifecycleProvider)) { _: Int ->
                pushQueueToView(this)
            }
        FlowCollector.subscribe(
                FlowBuilder.bindTo(adapterState.sourceIndex(), lifecycleProvider)) { _: Int ->
                pushQueueToView(this)
                updateMetadataLoader()
            }

        this.view ?.also {
            // The !! requires models to be stored for the current source index; initMetadataModels
            // fills every index in DragUtils.sourceIndexes.
            val index = adapterState.sourceIndex().value
            it.initQueueAdapter(index,
                    state.metadataModels[adapterState.sourceIndex().value]!!)
        }

        // Subscribe to theme changed updates.
        val provider = ArtistHelpers.observeChange(PreferenceStore.getInstance(), "!playingColorAccent", null)
        // Theme change updates are only wired when observeChange returns a provider.
        if (provider != null) {
            val changes = uf.h_2(provider.q(ig.a_2.c)).m(jf.b_2.a())
            FlowCollector.subscribe(a6.f_2.j(lifecycleProvider).b(changes)) { _: Int ->
                this.view?.updatePlaylistAdapter()
            }
        }

        // Reload sources.
        reloadSources(true)
    }

    final override fun onPause(lifecycleOwner: LifecycleOwner) {
        // The same call subscribeSources makes on state.dataLifecycle before adding its
        // subscriptions.
        state.dataLifecycle.e()
    }

    /**
     * With forceReload false, a source is built only if it is null, so existing sources are kept;
     * true discards both so both are rebuilt.
     */
    fun reloadSources(forceReload: Boolean) {
        if (forceReload) {
            state.tracksSource = null
            state.summarySource = null
        }
        // With shuffle on, the shuffle position leads and the track position follows; otherwise
        // only the track position is used. loadPlaybackOrder instead picks one key.
        val sort = if (ShuffleChangeEvent.shuffleMode() == 1) listOf(
            ArtistSortItem(PlaybackKey.SHUFFLE_POSITION, false),
            ArtistSortItem(PlaybackKey.TRACK_POSITION, false))
        else listOf(ArtistSortItem(PlaybackKey.TRACK_POSITION, false))

        // Build the paged source of track entries.
        if (state.tracksSource == null) {
            // Columns are gathered from the models of every source index, not only the current
            // one, so switching index needs no new query.
            val columnProjections = state.metadataModels.flatMap { (_, models) ->
                models.flatMap { it.columns }
            }
            state.columns = qg.l_2.y3(columnProjections)

            val database = GMDatabase.getInstance(context.applicationContext)
            val query = Query(columns = state.columns, sort = sort)
            // The query carries the merged columns and the shuffle-dependent sort built above.
            val factory = database.tracks().queryPaged(QueryBuilder.toSqlQuery(query))
            val mappedFactory = e1.f_2(factory, e1.g_2 { trackEntries: List<TrackEntry> ->
                // One cache is shared by the entries of a page.
                val genericsCache = HashMap<String, CacheEntry>()
                trackEntries.map { it.asAdapterItem(genericsCache) }
            })

            val configBuilder = e1.b0_2.b_2.a_2()
            configBuilder.a = 50
            val config = configBuilder.a()

            val pagedListBuilder = f1.b_2(mappedFactory, config)
            val fetchScheduler = AppExecutors.queryScheduler
            pagedListBuilder.g = fetchScheduler
            pagedListBuilder.f = nh.a_2(fetchScheduler)
            val notifyScheduler = jf.b_2.a()
            pagedListBuilder.e = notifyScheduler
            pagedListBuilder.d = nh.a_2(notifyScheduler)
            pagedListBuilder.c = state.queuePosition().value - 1
            state.tracksSource = pagedListBuilder.a()
        }

        // Build the source of summary information.
        if (state.summarySource == null) {
            val database = GMDatabase.getInstance(context.applicationContext)
            // The summary source does not depend on sort or columns, so only a null source or a
            // forced reload rebuilds it.
            state.summarySource = database.tracks().summary()
        }
    }

    fun subscribeSources(lifecycleOwner: LifecycleOwner) {
        state.dataLifecycle.e()
        val tracksSource = state.tracksSource
        val disposables = state.dataLifecycle
        if (tracksSource != null) {
            // A null source, such as before the first reload, is simply skipped.
            val tracks = tracksSource.r(AppExecutors.queryScheduler)
            // Delay the list while transition animations are enabled.
            val delayedTracks = if (SettingsStore.settings.getBoolean("uiSettings_transitionAnimations", true)) {
                tracks.s(275L, TimeUnit.MILLISECONDS)
            } else {
                tracks
            }
            disposables.a(FlowCollector.subscribeDisposable(delayedTracks.n(jf.b_2.a())) { pagedList ->
                view?.apply {
                    // Each page list also reselects the row at the current queue position.
                    updateTracks(pagedList)
                    updateSelectedRow(state.queuePosition().value)
                }
            })
        }
        val summarySource = state.summarySource
        if (summarySource != null) {
            val summaries = summarySource.r(ig.a_2.c)
            val mapper = nf.h_2<TrackSummary, QueueSummary> { summary ->
                val trackDetails = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.trackDetails
                val count = summary.count
                // The queue position is only reported when a sticky TrackChangeEvent carries
                // details and the queue has tracks; for example, a count of 0 gives 0.
                val elapsedTrackTime = if ((trackDetails != null)
                        && (count > 0)) state.queuePosition().value else 0
                // With no track details, the length falls back to 0.
                val currentTrackLength = trackDetails?.length ?: 0

                QueueSummary(
                        elapsedTrackTime,
                        count,
                        currentTrackLength,
                        summary.totalTime)
            }
            disposables.a(FlowCollector.subscribeDisposable(sf.n_2(summaries, mapper).n(jf.b_2.a())) { details: QueueSummary ->
                state.summary = details
                view?.updateSummaryInfo(details)
            })
        }
    }

    /**
     * Works on the last summary from subscribeSources and does nothing before the first one
     * arrives.
     */
    fun updateTrackSummary() {
        val summary = state.summary ?: return
        val trackDetails = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.trackDetails

        // An id of -1 is handled like no track: length and elapsed time both become 0.
        if (trackDetails != null && trackDetails.id != -1L) {
            summary.currentTrackLength = trackDetails.length
            summary.elapsedTrackTime = state.queuePosition().value
        } else {
            summary.currentTrackLength = 0
            summary.elapsedTrackTime = 0
        }

        view?.apply {
            updateSummaryInfo(summary)
            // The selected row follows elapsedTrackTime, so it is the queue position or 0.
            updateSelectedRow(summary.elapsedTrackTime)
        }
    }

    /**
     * Unlike reloadSources, this sorts by one key only, SHUFFLE_POSITION when shuffleMode is 1 and
     * TRACK_POSITION otherwise, and asks for no columns.
     */
    fun loadPlaybackOrder() {
        // Determine how we order the queue based on the shuffle state.
        val queueOrder = if (ShuffleChangeEvent.shuffleMode() == 1) {
            ArtistSortItem(PlaybackKey.SHUFFLE_POSITION, false)
        } else {
            ArtistSortItem(PlaybackKey.TRACK_POSITION, false)
        }

        val database = GMDatabase.getInstance(context.applicationContext)

        // Load all of the tracks in the queue into a single list.
        val query = Query(columns = emptyList(), sort = listOf(queueOrder))
        val trackList = database.tracks().queryList(QueryBuilder.toSqlQuery(query))
        val scheduler = ig.a_2.a
        val tracks = sf.x_2(trackList).r(scheduler)
        // The mapped list is handed to OrderUpdater.instance as the subscriber.
        FlowCollector.subscribeDisposable(sf.n_2(tracks, ArtistHelpers.queueMapper).n(scheduler), OrderUpdater.instance)
    }

    private fun removeDuplicates(context: Context) {
        // Posted only through the confirm dialog callback set up below; the context argument is
        // not read.
        EventBus.getDefault().post(RemoveDuplicatesEvent())
    }

    fun confirmRemoveDuplicates() {
        // Pairs removeDuplicates with the remove label and gives the cancel label no action.
        EventBus.getDefault().post(ConfirmDialogEvent(
                getString(R.string.remove_duplicates),
                getString(R.string.are_you_sure),
                getString(R.string.remove),
                this::removeDuplicates,
                getString(R.string.cancel)))
    }

    /**
     * Fired when the track changes.
     *
     * @param trackChange The event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(trackChange: TrackChangeEvent) {
        // Events that arrive while inactive are dropped; onStart's position flow refreshes the
        // summary later.
        if (isActive()) {
            updateTrackSummary()
        }
    }

    /**
     * Delivered off the main thread, so reloadSources runs there and subscribeSources is passed
     * through jf.b_2.a().c.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(shuffleChange: ShuffleChangeEvent) {
        // Nothing happens without a lifecycle owner; with one, sources are rebuilt even when
        // inactive but only subscribed when active.
        lifecycleOwner?.also { owner ->
            reloadSources(true)

            if (isActive()) {
                jf.b_2.a().c {
                    subscribeSources(owner)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun pushQueueToView(presenter: QueueBasePresenter<*>) {
            val sourceIndexI = presenter.state.adapterState.sourceIndex().value
            val view = presenter.view
            val source = presenter.state.metadataModels[sourceIndexI]

            if (view != null && source != null) {
                view.updateQueueAdapter(
                        sourceIndexI,
                        presenter.state.viewSettings.layout,
                        source)
            }
        }
    }
}
