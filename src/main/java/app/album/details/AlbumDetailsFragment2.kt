/*
 * Drives an album's track-list screen as a presenter. The constructor reads the album and an
 * optional extra filter from the arguments into an AlbumDetailsPresenter held in state, and wires
 * the toolbar buttons to handlers that act on the loaded tracks. Once a view is set, menu, artwork
 * and list components are attached. onCreate builds the row layouts and the track query, and
 * onStart subscribes to sort, layout and cover-art changes. Tracks move from a database observable
 * through subscribeToTracks, which wraps them in AlbumDetails, stores them in state and rebinds
 * the toolbar and rows.
 */
package app.album.details

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.action.InvokeAction
import app.actions.PlaybackHelper
import app.actions.PlaylistActions
import app.actions.ResourceUtils
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel as ViewComponent
import app.ads.view.AdPlacementView as BannerComponent
import app.detail.ArtworkPresenter
import app.detail.DetailPresenter
import app.event.AdStatusChangedEvent
import app.event.CurrentTrackEvent
import app.event.CountEvent
import app.event.ViewRefreshedEvent
import app.dispatch2.FabShowAction
import app.grid.GridRefresher
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.helpers.MediaQueries as PlaylistHelper
import album.AlbumDetails
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaSessionPresenter
import app.media3.MediaActions
import app.menu2.MenuHost as MenuComponent
import app.menu4.SelectionActionMode as ContextMenuComponent
import app.menu4.LocalFileContextMenu
import metadata.MetadataMenuHandler as MetadataMenu
import contextmenu.ContextMenuBehavior as SearchMenu
import app.menu2.MenuBinding
import app.text.TagFormatter as MetadataTokens
import app.model.Columns
import app.media.Track2
import app.nav.screens.AlbumArtSelectorPage
import app.nav.screens.MetadataSelectPage
import optional.PreferenceStore
import app.preferences.ViewModeMenuCallback
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.NamedField as Column
import app.query.TrackColumn
import app.query.conditions.Conditions
import prirelor.gmmp.R
import query.QueryWhereClause as Condition
import query.QueryParams as Query
import query.QueryBuilder as QueryCompiler
import query.EmptyProjection as VoidProjection
import app.recycler.RecyclerConfig
import app.selection.SelectionOwner
import app.selection.PathLoader as SelectionView
import app.settings.ArtSelectAction
import app.query.SortOrders as AudioTagFactory
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.ui.actions.ActionHandler
import app.menu.MenuUpdater
import app.ui.observe.PreferenceObservers
import app.ui.preferences.lifecycleFlow
import app.util5.AppUtils
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import app.albums2.ArtistIdQuery
import app.albums2.MergeableNode
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Needs arguments holding an album that AppUtils.readAlbum can read; the "filter_type" and
 * "transition" entries are optional.
 */
open class AlbumDetailsFragment2(
    context: Context,
    arguments: Bundle
) : BasePresenter<MediaListView>(context), SelectionOwner {
    class Factory : PresenterViewModel<AlbumDetailsFragment2>()

    /**
     * Assigned once in init and handed to every attached component, so handlers, observers and
     * components all read the same album, filter, preferences and loaded tracks.
     */
    val state: AlbumDetailsPresenter

    /**
     * Public because the toolbar and FabShowAction call it. Like the other playback handlers, it
     * passes state's loaded tracks with its own action code to MediaActions.perform, and does
     * nothing while albumDetails is null.
     */
    fun onPlay() {
        state.albumDetails?.let { MediaActions.perform(0, null, it.tracks) }
    }

    private fun onAddToPlaylist() {
        state.albumDetails?.let {
            val sortPreference = state.sortPreference
            // Unlike the other handlers, it does not reuse the loaded tracks. It runs a fresh
            // query for the album under the base filter, with the same sort key and direction that
            // loadTracks uses.
            PlaybackHelper.showAddToPlaylist(
                PlaylistHelper.queryTracksDefault(
                    sortPreference.sortKey().value,
                    16,
                    it.album,
                    state.baseFilter,
                    context,
                    sortPreference.sortDescending().value
                )
            )
        }
    }

    private fun onShuffle() {
        state.albumDetails?.let { MediaActions.perform(5, null, it.tracks) }
    }

    private fun onTagEditor() {
        // Opens the tag editor on the album and base filter rather than on the loaded list, so
        // albumDetails serves here only as a loaded check.
        state.albumDetails?.let { PlaylistActions.openTagEditor(context, it.album, state.baseFilter) }
    }

    private fun onEnqueue() {
        state.albumDetails?.let { MediaActions.perform(2, null, it.tracks) }
    }

    private fun onEnqueueShuffled() {
        state.albumDetails?.let { MediaActions.perform(6, null, it.tracks) }
    }

    private fun onPlayNext() {
        state.albumDetails?.let { MediaActions.perform(1, null, it.tracks) }
    }

    private fun onArtSelect() {
        // Posted on the default EventBus, so navigation happens wherever that page event is
        // handled; the current album is written into arguments before posting.
        EventBus.getDefault().post(
            AlbumArtSelectorPage().apply {
                AppUtils.writeAlbum(arguments, state.getAlbum())
            }
        )
    }

    init {
        // album.id is used right away to build the filter, so the arguments must hold a readable
        // album.
        val album = AppUtils.readAlbum(arguments)
        // Starts from a filter on the album id and merges in the argument filter only when it is a
        // MergeableNode. Any other type is ignored silently.
        val filter = ArtistIdQuery(album.id)
            .also { filter ->
                (AppUtils.readFilter(arguments, "filter_type") as? MergeableNode)?.let { filter.mergeWith(it) }
            }

        // album and filterQuery are set right after construction. filterQuery falls back to "none"
        // when the arguments hold no "transition" entry.
        state = AlbumDetailsPresenter(filter, this).apply {
            this.album = album
            filterQuery = arguments.getString("transition", "none")
        }

        // Maps five toolbar button ids to definitions with slot index 0 to 4, icon, label and
        // handler. onPlayNext and onEnqueueShuffled have no toolbar slot and are reachable only
        // through the menu map in setupMenus.
        state.toolbarConfig.definitions = mapOf(
            R.id.mediaButtonPlay to MediaButtonDefinition(
                0, R.drawable.ic_play, ResourceUtils.getString(R.string.play),
                InvokeAction(::onPlay), 1, 160
            ),
            R.id.mediaButton1 to MediaButtonDefinition(
                1, R.drawable.ic_add_to_playlist, ResourceUtils.getString(R.string.add_to_playlist),
                InvokeAction(::onAddToPlaylist), 1, 160
            ),
            R.id.mediaButton2 to MediaButtonDefinition(
                2, R.drawable.ic_shuffle, ResourceUtils.getString(R.string.shuffle),
                InvokeAction(::onShuffle), 1, 160
            ),
            R.id.mediaButton3 to MediaButtonDefinition(
                3, R.drawable.ic_tag_editor, ResourceUtils.getString(R.string.tag_editor),
                InvokeAction(::onTagEditor), 1, 160
            ),
            R.id.mediaButton4 to MediaButtonDefinition(
                4, R.drawable.ic_enqueue, ResourceUtils.getString(R.string.enqueue),
                InvokeAction(::onEnqueue), 1, 160
            ),
        )

    }

    // Creates the shared library database on first use.
    private fun getDatabase(): GMDatabase = GMDatabase.getInstance(context.applicationContext)

    /**
     * Looks up whichever artwork component setupMenus added for the current mode: DetailPresenter
     * in drawer mode, ArtworkPresenter otherwise. Callers such as shouldShowPlayer fall back when
     * it is null.
     */
    open val playbackView: DetailPresenter?
        get() = findComponent(
            ViewComponent::class,
            if (state.isInDrawerMode) DetailPresenter::class else ArtworkPresenter::class
        )

    override fun onViewSet() {
        // Returns early while no view is attached, so no component is added without a view.
        val serviceView = view ?: return
        // Both view-mode menu callbacks are backed by the same state object.
        addComponent(MenuComponent::class, ViewModeMenuCallback(R.menu.menu_view_mode, state))
        addComponent(MenuComponent::class, ViewModeMenuCallback(R.menu.menu_gm_shared_view_mode, state))
        // The metadata page uses the "albumDetailsState_metadataModel" key, the same key
        // buildItemList checks with hasCustomMetadata. The listed token set is first passed
        // through MetadataTokens.missingTokens, and the result is given as an array.
        addComponent(
            MenuComponent::class,
            MetadataMenu(
                MetadataSelectPage(
                    "albumDetailsState_metadataModel",
                    15,
                    R.raw.metadata_select_track,
                    "albumDetailsState_metadataCategoryIndex",
                    MetadataTokens.missingTokens(
                        setOf(
                            "%ar%", "%aa%", "%al%", "%ayr%", "%yr%", "%ge%", "%dn%", "%pc%", "%skp%", "%ra%",
                            "%tr%", "%tn%", "%fn%", "%fp%", "%ext%", "%fo%", "%du%", "%lp%", "%cp%"
                        )
                    ).toTypedArray(),
                    "/gmmp/custom_track_metadata.json"
                )
            )
        )
        addComponent(SearchMenu::class, SearchMenu(context, R.menu.menu_gm_context_track))
        addComponent(ViewComponent::class, MenuUpdater(this, serviceView, isLandscape))
        addComponent(ViewComponent::class, GridRefresher(context, serviceView, state))
        addComponent(ContextMenuComponent::class, LocalFileContextMenu(R.menu.menu_gm_action_album_details, context, serviceView))
        addComponent(ViewComponent::class, FabShowAction(serviceView, { onPlay() }, null))
        addComponent(ViewComponent::class, BackstackStore(state))
        // Must run before setRecyclerConfig, because shouldShowPlayer asks the artwork component
        // that setupMenus adds.
        setupMenus(state)
        // When the player area shows, the config gets itemSpans mapping 1 to 1; otherwise the
        // default config is used.
        setRecyclerConfig(
            serviceView,
            if (shouldShowPlayer()) RecyclerConfig(itemSpans = mapOf(1 to 1)) else RecyclerConfig()
        )
    }

    /**
     * Open so subclasses can change which artwork and menu components attach. It reads this.state,
     * not its parameter.
     */
    open fun setupMenus(state: AlbumDetailsPresenter) {
        val view = view ?: return
        // Drawer mode gets the detail and media-session components. Other modes get the cover-art
        // selector action and the artwork component instead, which is the pair that playbackView
        // looks for.
        if (this.state.isInDrawerMode) {
            addComponent(ViewComponent::class, DetailPresenter(view, this.state, isLandscape, aspectRatio))
            addComponent(ViewComponent::class, MediaSessionPresenter(view, this.state))
        } else {
            addComponent(MenuComponent::class, ArtSelectAction(this.state, ::onArtSelect))
            addComponent(ViewComponent::class, ArtworkPresenter(view, this.state, isLandscape, aspectRatio))
        }
        // The landscape menu resource is chosen only in drawer mode. Each menu id maps to its
        // handler, and filterMenu is passed in to adjust the items.
        addComponent(
            MenuComponent::class,
            SortMenuCallback(
                if (this.state.isInDrawerMode && isLandscape) R.menu.menu_album_details_land
                else R.menu.menu_album_details,
                mapOf(
                    R.id.action_play to ::onPlay,
                    R.id.action_play_next to ::onPlayNext,
                    R.id.action_enqueue to ::onEnqueue,
                    R.id.action_enqueue_shuffled to ::onEnqueueShuffled,
                    R.id.action_shuffle to ::onShuffle,
                    R.id.action_add_to_playlist to ::onAddToPlaylist,
                    R.id.action_tag_editor to ::onTagEditor
                ),
                ::filterMenu,
                this.state
            )
        )
    }

    fun refreshTracks() {
        // Re-applies the current view mode and item formats to the view without querying again. It
        // is called after each tracks emission and on layout changes.
        view?.setItemLayouts(state.layoutPreference.viewMode().value, state.itemFormats())
    }

    // View modes 0-9, 18, 19 and 22-25 are not browsable.
    override fun isBrowsable(): Boolean
        {
            // For example, view mode 15 or 20 is browsable, while 5, 19 or 24 is not.
            val viewMode = state.layoutPreference.viewMode().value
            return viewMode !in 0..9
                    && viewMode != 18
                    && viewMode != 19
                    && viewMode !in 22..25
        }

    /**
     * The view doubles as the selection delegate and is null while none is attached.
     */
    override fun getDelegate(): SelectionView? = view

    override fun onViewBound() {
        super.onViewBound()
        // Before the first track emission, a placeholder AlbumDetails with no tracks and zero
        // counts is bound, so the toolbar is bound even before tracks arrive.
        val details = state.albumDetails
            ?: AlbumDetails(state.getAlbum(), mutableListOf(), 0, 0).apply { placeholder = true }
        playbackView?.bindToolbar(details)
    }

    fun buildItemList() {
        // Always three layouts: two track rows built from the same source with the flag false then
        // true, and the subtitle last.
        state.layouts =
            if (MediaActions.hasCustomMetadata("albumDetailsState_metadataModel", isLandscape)) {
                // Custom rows take state.metadataModel's current value, which is why bindObservers
                // rebuilds this list whenever that model changes.
                listOf(
                    ListItem(12)
                        .apply {
                            setMetadataModel(state.metadataModel.value, false)
                        },
                    ListItem(12)
                        .apply {
                            setMetadataModel(state.metadataModel.value, true)
                        },
                    buildSubtitle()
                )
            } else
                listOf(
                    WidgetTextFormats.getTrackTextFormat(isLandscape, false),
                    WidgetTextFormats.getTrackTextFormat(isLandscape, true),
                    buildSubtitle()
                )
    }

    fun buildSubtitle(): ListItem {
        // Picks one of four subtitle layouts from drawer mode and orientation. Outside drawer
        // mode, both orientations build the same two lines.
        return if (state.isInDrawerMode) {
            if (isLandscape)
                ListItem(0)
                    .apply {
                        // Drawer landscape puts two weighted cells on one row, 0.7 on the left and
                        // 0.3 on the right. The right cell is size 16 in the secondary color, with
                        // the localized tracks word and a duration token.
                        setLines(
                            arrayOf(
                                "<weight=0.7><align=left>".plus(
                                    "<typeface=sans-serif>".plus(
                                        "<size=18>".plus("%aa%")
                                    )
                                ),
                                "<weight=0.3><align=right>".plus(
                                    "<typeface=sans-serif>".plus(
                                        "<size=16>".plus(
                                            "<color=sec>".plus(
                                                "%tt%".plus(
                                                    " ".plus(
                                                        ResourceUtils.getString(R.string.tracks).plus(
                                                            " (%du%)"
                                                        )
                                                    )
                                                )
                                            )
                                        )
                                    )
                                )
                            )
                        )
                    }
            else
                ListItem(0)
                    .apply {
                        // Drawer portrait stacks two left-aligned lines at size 18.
                        setLines(
                            arrayOf(
                                "<align=left>".plus(
                                    "<typeface=sans-serif>".plus(
                                        "<size=18>".plus(
                                            "%aa%"
                                        )
                                    )
                                ),
                                "<align=left>".plus(
                                    "<typeface=sans-serif>".plus(
                                        "<size=18>".plus(
                                            "%ayr%"
                                        )
                                    )
                                )
                            )
                        )
                    }
        } else
            if (isLandscape)
                // Each addLine appends one line, so the two apply blocks give a size 18 line
                // followed by a smaller secondary-color count line.
                ListItem(0)
                    .apply {
                        addLine(
                            "<align=left>".plus(
                                "<typeface=sans-serif>".plus(
                                    "<size=18>".plus(
                                        "%ayr%"
                                    )
                                )
                            )
                        )
                    }
                    .apply {
                        addLine(
                            "<align=left>".plus(
                                "<typeface=sans-serif>".plus(
                                    "<size=16>".plus(
                                        "<color=sec>".plus(
                                            "%tt%".plus(
                                                " ".plus(
                                                    ResourceUtils.getString(R.string.tracks).plus(
                                                        " (%du%)"
                                                    )
                                                )
                                            )
                                        )
                                    )
                                )
                            )
                        )
                    }
            else
                ListItem(0)
                    .apply {
                        // Builds the same two lines as the landscape branch above.
                        addLine(
                            "<align=left>".plus(
                                "<typeface=sans-serif>".plus(
                                    "<size=18>".plus(
                                        "%ayr%"
                                    )
                                )
                            )
                        )
                    }
                    .apply {
                        addLine(
                            "<align=left>".plus(
                                "<typeface=sans-serif>".plus(
                                    "<size=16>".plus(
                                        "<color=sec>".plus(
                                            "%tt%".plus(
                                                " ".plus(
                                                    ResourceUtils.getString(R.string.tracks).plus(
                                                        " (%du%)"
                                                    )
                                                )
                                            )
                                        )
                                    )
                                )
                            )
                        )
                    }
    }

    fun shouldShowPlayer(): Boolean {
        // The artwork component decides when present. Otherwise the player shows unless the screen
        // is in drawer mode in portrait: drawer mode in portrait gives false, and every other
        // combination gives true.
        return (playbackView?.shouldShowBackdrop() ?:
        (!state.isInDrawerMode || isLandscape))
    }

    /**
     * Builds the observable only when none exists or force is true. It does not subscribe, so
     * subscribeToTracks must follow for new data to reach the view.
     */
    fun loadTracks(force: Boolean) {
        val shown = state.albumsFlow
        if (shown == null || force) {
            val trackDao = getDatabase().getLyricsDao()
            val sortPreference = state.sortPreference
            // Sort order comes from the current sort key and direction preferences.
            val sortOrder = AudioTagFactory.create(
                sortPreference.sortKey().value,
                4,
                sortPreference.sortDescending().value
            )
            // Collects the fields every item format needs for the query. They are stored as
            // requiredFields, which onStart later compares against.
            val fields = ArrayList<Column>()
            for (item in state.itemFormats()) {
                fields.addAll(item.fields)
            }
            state.requiredFields = fields
            if (state.isInDrawerMode) {
                // Drawer mode also needs durations, and distinct drops the duplicate. For example,
                // [TITLE, DURATION] plus DURATION becomes [TITLE, DURATION, DURATION], then
                // [TITLE, DURATION].
                state.requiredFields = state.requiredFields.plus(TrackColumn.DURATION).distinct()
            }
            // state.filter builds the query from the fields and sort order. The result replaces
            // any earlier flow, and the next subscribeToTracks picks it up.
            state.albumsFlow = trackDao.observeTracks(
                state.filter(state.requiredFields, VoidProjection(), sortOrder, null)
            )
        }
    }

    fun subscribeToTracks(owner: LifecycleOwner) {
        // Disposing the old subscription first keeps two flows from writing albumDetails at once
        // after a forced reload.
        state.tracksDisposable?.dispose()
        val tracksFlow = state.albumsFlow
        // Stays null when loadTracks has not built a flow yet.
        state.tracksDisposable =
            if (tracksFlow != null) {
                // Database work and the mapping below run on the IO scheduler, and
                // distinctUntilChanged skips a list equal to the previous one. Results are delayed
                // 275 ms when transition animations are on, which is the default.
                val detailsFlow = tracksFlow.subscribeOn(Schedulers.io()).distinctUntilChanged()
                    .map { tracks: List<Track2> ->
                        val currentTrack = EventBus.getDefault()
                            .getStickyEvent(CurrentTrackEvent::class.java)
                            ?.currentTrack
                        // Index of the playing track in this list, taken from the sticky
                        // CurrentTrackEvent. It is -1 when nothing plays or the track is not in
                        // the album.
                        val position =
                            if (currentTrack != null) tracks.indexOfFirst { it.id == currentTrack.id } else -1

                        val artistName = state.getAlbum().artistName
                        // When the album has no artist name, one query on the album id fills it
                        // from the first cached row, or leaves it null. An empty track list skips
                        // the lookup.
                        if ((artistName == null || artistName.isBlank()) && tracks.isNotEmpty()) {
                            val query = Query(
                                Columns.of(ArtistColumn.ARTIST),
                                Condition(AlbumColumn.ID, "=", state.getAlbum().id)
                            )
                            val album = state.getAlbum()
                            album.artistName = getDatabase()
                                .getCacheDao()
                                .queryAlbums(query)
                                .firstOrNull()
                                ?.sortName
                        }

                        // Count is the list size and total duration the sum of every track's
                        // duration. For example, durations 180 and 240 give a count of 2 and a
                        // total of 420.
                        Pair(
                            AlbumDetails(
                                state.getAlbum(),
                                tracks.toMutableList(),
                                tracks.size,
                                tracks.sumOf { it.duration }
                            ), position
                        )
                    }
                (if (PreferenceStore.getPrefs().getBoolean("uiSettings_transitionAnimations", true))
                    detailsFlow.delay(275L, TimeUnit.MILLISECONDS)
                else
                    detailsFlow)
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(
                        AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)
                        )
                    )
                    .subscribe(
                        ObservableUtils.consumerOf { result: Pair<AlbumDetails, Int> ->
                            state.albumDetails = result.first
                            // Results arrive on the main thread and stop at ON_PAUSE. Storing
                            // albumDetails first lets onViewBound bind real details instead of the
                            // placeholder.
                            onViewBound()
                            // Rows are redrawn last, with the new details already in state.
                            refreshTracks()
                        },
                        ObservableUtils.defaultErrorConsumer()
                    )
            } else null
    }

    /**
     * Changes only visibility and action-bar placement. Landscape outside drawer mode leaves the
     * menu as inflated.
     */
    private fun filterMenu(menu: Menu) {
        if (isLandscape) {
            if (state.isInDrawerMode) {
                // This branch only runs in drawer mode, so the play item is always hidden here.
                menu.findItem(R.id.action_play)?.setVisible(!state.isInDrawerMode)
                // In drawer landscape, these items are forced onto the action bar.
                menu.findItem(R.id.action_sort)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                menu.findItem(R.id.action_enqueue)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                menu.findItem(R.id.action_tag_editor)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                menu.findItem(R.id.action_shuffle)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                menu.findItem(R.id.action_add_to_playlist)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        } else {
            // In portrait, drawer mode hides the playback items and other modes show them.
            menu.findItem(R.id.action_play)?.setVisible(!state.isInDrawerMode)
            menu.findItem(R.id.action_enqueue)?.setVisible(!state.isInDrawerMode)
            menu.findItem(R.id.action_tag_editor)?.setVisible(!state.isInDrawerMode)
            menu.findItem(R.id.action_shuffle)?.setVisible(!state.isInDrawerMode)
            menu.findItem(R.id.action_add_to_playlist)?.setVisible(!state.isInDrawerMode)
        }
        // Shuffled enqueue is hidden whenever CountEvent reports zero, in any mode.
        if (CountEvent.getCount() == 0) {
            menu.findItem(R.id.action_enqueue_shuffled)?.setVisible(false)
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        // A metadata model change rebuilds the layouts, force-reloads and resubscribes, in that
        // order because subscribeToTracks needs the flow that loadTracks builds.
        ObservableUtils.subscribeWith(PreferenceObservers.observe(owner, state.metadataModel)) {
            buildItemList()
            loadTracks(true)
            subscribeToTracks(owner)
        }
        // The rows' handler follows the "enqueue all on selection" setting.
        ObservableUtils.subscribeWith(
            LiveDataFlows.observe(state.enqueueAllPref, AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)),
            ActionHandler(this, 4)
        )
    }

    /**
     * Runs on the main thread and does nothing until the view is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdStatusChangedEvent) {
        if (isViewReady(view)) {
            // Asks the banner component, if attached, to load its placement, then redraws the
            // items.
            findComponent(ViewComponent::class, BannerComponent::class)?.loadPlacement()
            view?.invalidateItems()
            // Only an active presenter re-applies the layout and posts ViewRefreshedEvent.
            if (isActive()) {
                view?.applyLayout(
                    state.layoutPreference.viewMode().value,
                    state.itemFormats(),
                    shouldShowPlayer()
                )
                EventBus.getDefault().post(ViewRefreshedEvent())
            }
        }
    }

    /**
     * Runs on a background thread. It does nothing before tracks load or when no track is current;
     * the offset is 1 when the player area shows, otherwise 0.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CurrentTrackEvent) {
        val tracks = state.albumDetails?.tracks
        if (tracks != null) {
            val track = event.currentTrack
            if (track != null) {
                postCurrentTrack(tracks, track, if (shouldShowPlayer()) 1 else 0)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // Subscriptions scoped by this provider end at the lifecycle event matching start, which
        // is stop.
        val lifecycle = AndroidLifecycleScopeProvider.from(owner.lifecycle)

        // Sort key and direction each trigger a forced reload and resubscribe, since the sort is
        // part of the query.
        ObservableUtils.subscribeWith(LiveDataFlows.observe(state.sortPreference.sortKey(), lifecycle)) {
            loadTracks(true)
            subscribeToTracks(owner)
        }
        ObservableUtils.subscribeWith(LiveDataFlows.observe(state.sortPreference.sortDescending(), lifecycle)) {
            loadTracks(true)
            subscribeToTracks(owner)
        }
        val layoutPreference = state.layoutPreference
        // Grid options and view mode only redraw the rows, with no new query.
        ObservableUtils.subscribeWith(LiveDataFlows.observe(layoutPreference.gridOptions(), lifecycle)) {
            refreshTracks()
        }
        ObservableUtils.subscribeWith(LiveDataFlows.observe(layoutPreference.viewMode(), lifecycle)) {
            refreshTracks()
        }
        // stateFlow, tracksState and eventFlow changes also only redraw or invalidate.
        ObservableUtils.subscribeWith(LiveDataFlows.observeFlow(state.stateFlow, lifecycle)) {
            refreshTracks()
        }
        ObservableUtils.subscribeWith(
            LiveDataFlows.observe(state.tracksState, AndroidLifecycleScopeProvider.from(owner.lifecycle))
        ) {
            view?.invalidateItems()
        }
        ObservableUtils.subscribeWith(lifecycleFlow(owner, state.eventFlow)) {
            refreshTracks()
        }

        // Applied at each start with the current mode, formats and player visibility.
        view?.applyLayout(
            layoutPreference.viewMode().value,
            state.itemFormats(),
            shouldShowPlayer()
        )

        val albumDao = getDatabase().getCacheDao()
        // Watches the album's art column by id. Emissions land on the main thread and stop at the
        // lifecycle's matching event.
        val artQuery = Query(Columns.of(AlbumColumn.ART), Conditions.eq(AlbumColumn.ID, state.getAlbum().id))
        // Each emission rebinds the toolbar; an art value other than the one shown (a chosen cover) is
        // shown at once.
        albumDao.observeQuery(QueryCompiler.albumsQuery(artQuery))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner.lifecycle)))
            .subscribe(
                ObservableUtils.consumerOf { albums: List<app.media.Release> ->
                    val art = albums.firstOrNull()?.coverUrl
                    if (art != null && art != state.getAlbum().coverUrl) {
                        // Updating the album before bind lets the artwork component read the new
                        // cover.
                        state.getAlbum().coverUrl = art
                        playbackView?.bind()
                    }
                    // Runs on every emission, changed or not, and rebinds the toolbar with the
                    // loaded details or a placeholder.
                    onViewBound()
                },
                ObservableUtils.defaultErrorConsumer()
            )

        // Snapshot of the fields used by the last query, taken before the current formats are
        // gathered.
        val previousFields = state.requiredFields.toTypedArray()
        val currentFields = ArrayList<Column>()
        for (item in state.itemFormats()) {
            currentFields.addAll(item.fields)
        }
        // A forced reload happens only when the fields last queried differ from the current ones
        // element by element, in the same order.
        if (!previousFields.contentEquals(currentFields.toTypedArray())) {
            // For example, a previous [TITLE, ARTIST] against a current [ARTIST, TITLE] counts as
            // different and reloads.
            loadTracks(true)
            subscribeToTracks(owner)
        }

        // The view follows the accent color preference for the rest of this lifecycle scope.
        view?.observeAccentColor(lifecycle, "mainColorAccent")
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Layouts are built before super.onCreate. loadTracks(false) then keeps a flow already in
        // state and builds one only if none exists.
        buildItemList()
        super.onCreate(owner)
        loadTracks(false)
    }

    override val layoutResId: Int get() {
        // Drawer mode uses the compact layout; every other mode uses the full one.
        return if (state.isInDrawerMode)
            R.layout.fragment_album_details_compact
        else
            R.layout.fragment_album_details
    }
}
