/*
 * Drives the detail screen for one album: it builds an AlbumDetailsState from the fragment
 * arguments, registers menu, context-menu, toolbar, recycler, FAB and transition behaviors, and
 * keeps the track list in step with the sort, view-mode and metadata-line settings. Tracks come
 * from a database query that loadTracks stores in state.tracksFlowable. observeTracks subscribes
 * to that query with TrackListConsumer and first disposes any earlier subscription, so loadTracks
 * must run before it or nothing is observed. onAttach, onViewCreated and onStart re-query and
 * re-observe as settings change, with subscriptions bound to the lifecycle through AutoDispose.
 * Play, playlist and tag actions use the last loaded state.trackResult and do nothing while it is
 * null.
 */
package prirelor.gmmp.ui.album.details

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import androidx.activity.e_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose.autoDisposable
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import actionmode.ContextMenuKey
import actionmode.MenuItemBehavior
import actions.addToPlaylist
import actions.openTagEditor
import albumdetails.AlbumDetailsState
import albumdetails.AlbumDetailsView
import albumdetails.AlbumLoadedConsumer
import albumdetails.TrackListConsumer
import albumdetails.TrackListTransform
import app.AppResources
import art.ArtSelectBehavior
import bookmark.BookmarkView
import click.TrackClickBehavior
import contextmenu.ContextMenuBehavior
import dialog.AlbumArtSelectEvent
import dialog.MetadataConfig
import events.CurrentTrackEvent
import events.QueueInfo
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import fields.SortableField
import filter.AlbumFilter
import filter.ArtistFilter
import filter.EmptyFilter
import menu.ItemClickBehavior
import pd.MenuBehavior
import menu.MenuBehaviorConfig
import metadata.MetadataLinesModel
import metadataselect.MetadataSelectBehavior
import model.AlbumInfo
import prefs.SettingsStore
import query.Query
import query.TrackQuery
import rx.bindRelayToScope
import rx.bindToScope
import rx.safeSubscribe
import rx.subscribeBy
import selection.SelectionClickBehavior
import selectview.SelectableView
import sort.SortMenuBehavior
import sorting.sortFieldsFor
import tags.MetadataTags
import util.conditionOf
import util.getAlbum
import util.getFilter
import util.hasLayoutPreference
import app.logging.logInfo
import util.playTracks
import util.putAlbum
import viewmode.ViewModeBehavior

/**
 * Acts as the screen's BookmarkView, so CurrentTrackEvent handling and bookmark observation run
 * through this presenter.
 */
open class AlbumDetailsPresenter(
    context: Context,
    arguments: Bundle
) : BasePresenter<AlbumDetailsView>(context),
    BookmarkView {

    /**
     * The filter always contains the album id. When the arguments hold an ArtistFilter under
     * "filter_type", it is combined with the album filter and the combined filter is used. Any
     * other filter type, or none, leaves the album filter alone.
     */
    val state = arguments.getAlbum().let { album ->
        AlbumDetailsState(
            AlbumFilter(album.id).let {
                (arguments.getFilter("filter_type") as? ArtistFilter)?.combine(it) ?: it
            },
            this
        ).apply {
            this.album = album
            // A missing "transition" argument falls back to "none".
            transition = arguments.getString("transition", "none")
        }
    }

    override val layoutId get() =
        R.layout.frag_album_details

    final override fun getTrackListView() =
        view

    /**
     * viewMode must hold an Int or the cast throws. For example, viewMode 5 or 22 counts as a list
     * mode and returns false, while 20 or 12 matches neither branch and returns true.
     */
    final override fun isGridLayout(): Boolean {
        val viewMode = state.viewModeState.viewMode.value as Int
        val isListMode = when (viewMode) {
            18, 19, 22, 23 -> true
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> true
            else -> false
        }
        return !isListMode
    }

    /**
     * Does nothing when the view is gone. Each behavior is registered under a category class key,
     * and later code looks behaviors up by that key.
     */
    override fun onViewReady() {
        view?.also { view ->
            state.run {
                addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode, this))
                addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_album_details, this))

                // Maps each album-details menu item to its handler. filterMenu is passed along so
                // the menu can be adjusted before it is shown.
                addBehavior(
                    MenuBehavior::class,
                    MenuBehaviorConfig(
                        R.menu.menu_gm_album_details,
                        mapOf(
                            R.id.menuPlay to ::onPlay,
                            R.id.menuPlayNext to ::onPlayNext,
                            R.id.menuEnqueue to ::onEnqueue,
                            R.id.menuEnqueueShuffled to ::onEnqueueShuffled,
                            R.id.menuShuffle to ::onShuffle,
                            R.id.menuAddToPlaylist to ::onAddToPlaylist,
                            R.id.menuTagEditor to ::onTagEditor
                        ),
                        ::filterMenu
                    )
                )

                addBehavior(
                    MenuBehavior::class,
                    ArtSelectBehavior(this, ::onArtSelect)
                )

                // The tag set is narrowed by MetadataTags.filterAvailable before it is turned into
                // the array the config expects, so only the tags it returns are offered.
                addBehavior(
                    MenuBehavior::class,
                    MetadataSelectBehavior(
                        MetadataConfig(
                            "albumDetailsState_metadataModel", 15,
                            R.raw.metadata_select_track,
                            "albumDetailsState_metadataCategoryIndex",
                            MetadataTags.filterAvailable(
                                setOf(
                                    "%ar%", "%aa%", "%al%", "%ayr%", "%yr%", "%ge%", "%dn%", "%pc%", "%skp%",
                                    "%ra%", "%tr%", "%tn%", "%fn%", "%fp%", "%ext%", "%fo%", "%du%", "%lp%",
                                    "%cp%"
                                )
                            ).toTypedArray(),
                            "/gmmp/custom_track_metadata.json"
                        )
                    )
                )

                addBehavior(
                    ContextMenuBehavior::class,
                    ContextMenuBehavior(
                        context,
                        R.menu.menu_gm_context_track
                    )
                )
                // Inside state.run a plain this is the state, so the presenter is passed
                // explicitly with a label.
                addBehavior(
                    LifecycleBehavior::class,
                    ToolbarBehavior(this@AlbumDetailsPresenter, view, isLandscape)
                )
                addBehavior(
                    LifecycleBehavior::class,
                    RecyclerBehavior(context, view, this)
                )

                addBehavior(
                    ContextMenuKey::class,
                    MenuItemBehavior(
                        R.menu.menu_gm_action_album_details, context, view
                    )
                )

                // The FAB plays the loaded tracks the same way onPlay does and is a no-op until
                // trackResult is set.
                addBehavior(
                    LifecycleBehavior::class,
                    FabBehavior(view, {
                        trackResult?.also {
                            playTracks(
                                context,
                                it.tracks,
                                EmptyFilter(),
                                0,
                                null
                            )
                        }
                    }, null)
                )

                addBehavior(
                    LifecycleBehavior::class,
                    TransitionBehavior(this)
                )
            }
        }
    }

    /**
     * Reacts to each metadata-lines emission. Non-blank text is parsed twice, with the flag false
     * and then true, and the models are replaced only when the first parse differs from the
     * current first model. Blank text reverts to the defaults, but only if custom lines were
     * applied before. Each emission also re-subscribes the track list.
     */
    final override fun onViewCreated(lifecycleOwner: LifecycleOwner) {
        state.run {
            e_2.l(lifecycleOwner, metadataLines).subscribeBy { lines ->
                if (lines.isNotBlank()) {
                    loadMetadata = true
                    MetadataLinesModel().apply { parse(lines, false) }.also { model ->
                        if (model != metadataModelList[0]) {
                            this@AlbumDetailsPresenter.logInfo("Updating metadata lines model")
                            setMetadataModels(
                                model,
                                MetadataLinesModel().apply {
                                    parse(
                                        lines,
                                        true
                                    )
                                }
                            )
                            refreshMetadata()
                            // A forced reload rebuilds the query with the fields the new models
                            // need.
                            loadTracks(true)
                        }
                    }
                } else if (loadMetadata) {
                    loadMetadata = false
                    this@AlbumDetailsPresenter.logInfo("Resetting metadata lines model")
                    resetMetadataModels()
                    refreshMetadata()
                    loadTracks(true)
                }

                observeTracks(lifecycleOwner)
            }
        }
    }

    /**
     * Models are reset before super.onAttach. loadTracks(false) reuses an existing query, so
     * re-attaching does not hit the database again.
     */
    final override fun onAttach(lifecycleOwner: LifecycleOwner) {
        resetMetadataModels()
        super.onAttach(lifecycleOwner)
        loadTracks(false)
    }

    /**
     * Runs on a background thread. The event is ignored unless tracks are loaded and it carries a
     * track.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(currentTrackEvent: CurrentTrackEvent) {
        state.trackResult?.tracks?.also { tracks ->
            currentTrackEvent.track?.also { bookmarkView(tracks, it) }
        }
    }

    /**
     * All subscriptions here end with the lifecycle of the given owner.
     */
    final override fun onStart(lifecycleOwner: LifecycleOwner) {
        val scopeProvider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

        state.run {
            // A change to the sort mode or the sort direction forces a new query and swaps the
            // track subscription to it.
            sortSettings.sortMode.bindToScope(scopeProvider).subscribeBy {
                loadTracks(true)
                observeTracks(lifecycleOwner)
            }
            sortSettings.descending.bindToScope(scopeProvider).subscribeBy {
                loadTracks(true)
                observeTracks(lifecycleOwner)
            }

            // The column count and the view mode only change how metadata lines are laid out, so
            // the tracks are not reloaded.
            viewModeState.gridColumns.bindToScope(scopeProvider).subscribeBy {
                refreshMetadata()
            }
            viewModeState.viewMode.bindToScope(scopeProvider).subscribeBy {
                refreshMetadata()
            }

            // Toggles between selection clicks and normal track clicks. The other click behavior
            // is removed before the new one is added under ItemClickBehavior. The view must be a
            // SelectableView at this point.
            artSelectMenuVisible.bindRelayToScope(scopeProvider).subscribeBy { enabled ->
                if (enabled) {
                    removeBehavior(ItemClickBehavior::class, TrackClickBehavior::class)
                    addBehavior(
                        ItemClickBehavior::class,
                        SelectionClickBehavior(filter, this, view!! as SelectableView)
                    )
                } else {
                    removeBehavior(ItemClickBehavior::class, SelectionClickBehavior::class)
                    addBehavior(
                        ItemClickBehavior::class,
                        TrackClickBehavior(filter, view!! as SelectableView)
                    )
                }
            }

            // Shows or hides the album art first. When visible, the transition starts on the view
            // itself; otherwise it goes through the registered TransitionBehavior, and nothing
            // happens if none is found.
            ratioMenuVisible.bindToScope(
                AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)
            ).subscribeBy { visible ->
                view?.also { view ->
                    updateAlbumArt(album, visible)

                    if (visible) {
                        view.startTransition(transition)
                    } else {
                        (findBehavior(
                            LifecycleBehavior::class,
                            TransitionBehavior::class
                        ) as TransitionBehavior?)?.startTransition(
                            transition
                        )
                    }
                }
            }

            view?.also { view ->
                view.initMetadataLines(viewModeState.viewMode.value as Int, metadataModelList)
            }

            // Queries only the ART field of the row whose id is this album's. It runs on the IO
            // scheduler, delivers to AlbumLoadedConsumer on the main thread, and is disposed with
            // the lifecycle.
            GMDatabase.getInstance(context).albumDao().albums(
                Query(
                    listOf(SortableField.ART),
                    conditionOf(SortableField.ID, album.id)
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)))
                .safeSubscribe(AlbumLoadedConsumer(this@AlbumDetailsPresenter, this))

            // Compares element by element against the fields recorded by the last loadTracks. For
            // example, if the recorded fields lack one that requiredFields now returns, the tracks
            // are reloaded with the new set.
            if (!(lastFields.toTypedArray() contentEquals requiredFields().toTypedArray())) {
                loadTracks(true)
            }
        }

        view?.observeBookmarks(scopeProvider)
    }

    /**
     * Runs after the base behaviors are paused and only does work while a view is attached.
     */
    override fun pauseBehaviors() {
        super.pauseBehaviors()

        val view = view
        val info = state.album

        if (view != null) {
            // Only wide landscape screens get the override. For example, an aspectRatio of 2.0
            // takes the dimen value, while 1.78 leaves the art size as it is.
            if (isLandscape && aspectRatio >= 1.8f) {
                view.setAlbumArtPercent(
                    AppResources.resources?.let { resources ->
                        TypedValue().also {
                            // With resolveRefs set to true, getValue follows resource references
                            // before .float reads the value. The elvis falls back to 0f when
                            // AppResources.resources is null.
                            resources.getValue(R.dimen.albumDetailsAlbumArtPercent2_1, it, true)
                        }.float
                    } ?: 0f
                )
            }

            // The transition starts only while the ratio menu is visible, but the art is shown or
            // hidden in both cases.
            state.ratioMenuVisible.also {
                if (it.value as Boolean) {
                    view.startTransition(
                        state.transition
                    )
                }

                updateAlbumArt(info, it.value as Boolean)
            }

            view.bindAlbum(info, isLandscape)
        }
    }

    /**
     * The third entry is always the default extra model for the current orientation.
     */
    private fun setMetadataModels(
        first: MetadataLinesModel,
        second: MetadataLinesModel
    ) {
        state.metadataModelList = listOf(
            first,
            second,
            AppResources.defaultExtraModel(
                isLandscape
            )
        )
    }

    /**
     * With no saved layout preference for this key and orientation, all three models are defaults.
     * Otherwise the stored metadataLines value is parsed twice, with the flag false and then true.
     */
    private fun resetMetadataModels() {
        if (!hasLayoutPreference(
                "albumDetailsState_metadataModel",
                isLandscape
            )
        ) {
            state.metadataModelList = listOf(
                AppResources.defaultMetadataModel(isLandscape, false),
                AppResources.defaultMetadataModel(isLandscape, true),
                AppResources.defaultExtraModel(
                    isLandscape
                )
            )
        } else {
            setMetadataModels(
                MetadataLinesModel().apply {
                    parse(
                        state.metadataLines.value,
                        false
                    )
                },
                MetadataLinesModel().apply {
                    parse(
                        state.metadataLines.value, true
                    )
                }
            )
        }
    }

    private fun updateAlbumArt(artInfo: AlbumInfo, show: Boolean) {
        view?.also { view ->
            if (show) {
                view.showAlbumArt(artInfo, isLandscape)
            } else {
                view.hideAlbumArt(isLandscape)
            }
        }
    }

    /**
     * The previous subscription is disposed first, so repeated calls never leave two consumers
     * running. A null tracksFlowable leaves tracksDisposable null.
     */
    private fun observeTracks(lifecycleOwner: LifecycleOwner) {
        state.run {
            tracksDisposable?.dispose()
            tracksDisposable = tracksFlowable?.let { tracks ->
                val transformed = sf.n_2(
                    sf.f_2(tracks.subscribeOn(Schedulers.io())),
                    TrackListTransform(this@AlbumDetailsPresenter)
                )
                (if (SettingsStore.settings.getBoolean(
                        "uiSettings_transitionAnimations",
                        true
                    )
                ) transformed.s(275L, TimeUnit.MILLISECONDS) else transformed)
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(
                        autoDisposable(
                            AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE)
                        )
                    )
                    .safeSubscribe(TrackListConsumer(this@AlbumDetailsPresenter))
            }
        }
    }

    /**
     * Builds the query only when none exists or force is set. Nothing is subscribed here;
     * observeTracks does that.
     */
    private fun loadTracks(force: Boolean) {
        state.run {
            if (tracksFlowable == null || force) {
                tracksFlowable = GMDatabase.getInstance(context).trackDao().tracks(
                    buildQuery(
                        requiredFields().also {
                            // Records the fields used, so onStart can tell whether a reload is
                            // needed.
                            lastFields = it
                        },
                        TrackQuery(),
                        sortFieldsFor(
                            sortSettings.sortMode.value as Int,
                            sortSettings.descending.value as Boolean
                        ),
                        null
                    )
                )
            }
        }
    }

    /**
     * Pushes the current view mode and all three models to the view. It does nothing without a
     * view.
     */
    private fun refreshMetadata() {
        view?.updateMetadataLines(
            state.viewModeState.viewMode.value as Int,
            state.metadataModelList
        )
    }

    /**
     * Posts the album inside the event's args for whichever EventBus subscriber handles art
     * selection.
     */
    private fun onArtSelect() =
        EventBus
            .getDefault()
            .post(
                AlbumArtSelectEvent().also {
                    it.args.putAlbum(
                        state.album
                    )
                }
            )

    /**
     * Each play handler passes the whole loaded track list with an EmptyFilter and a mode number.
     * The handlers differ only in that number: 0 here, then 1, 2, 6 and 5 below.
     */
    private fun onPlay() {
        state.trackResult?.also {
            playTracks(
                context,
                it.tracks,
                EmptyFilter(),
                0,
                null
            )
        }
    }

    private fun onPlayNext() {
        state.trackResult?.also {
            playTracks(
                context,
                it.tracks,
                EmptyFilter(),
                1,
                null
            )
        }
    }

    private fun onEnqueue() {
        state.trackResult?.also {
            playTracks(
                context,
                it.tracks,
                EmptyFilter(),
                2,
                null
            )
        }
    }

    private fun onEnqueueShuffled() {
        state.trackResult?.also {
            playTracks(
                context,
                it.tracks,
                EmptyFilter(),
                6,
                null
            )
        }
    }

    private fun onShuffle() {
        state.trackResult?.also {
            playTracks(
                context,
                it.tracks,
                EmptyFilter(),
                5,
                null
            )
        }
    }

    /**
     * Uses the query source, the screen's filter and the current sort settings instead of the
     * loaded track list.
     */
    private fun onAddToPlaylist() {
        with(state) {
            trackResult?.also {
                sortSettings.run {
                    addToPlaylist(
                        context,
                        it.source,
                        filter,
                        sortMode.value as Int,
                        descending.value as Boolean
                    )
                }
            }
        }
    }

    /**
     * Opens the tag editor for the query source and filter. It is skipped until tracks have
     * loaded.
     */
    private fun onTagEditor() {
        with(state) {
            trackResult?.also {
                openTagEditor(
                    context,
                    it.source,
                    filter
                )
            }
        }
    }

    private fun filterMenu(menu: Menu) {
        // Hides the enqueue-shuffled item while the queue is empty. A missing item is skipped by
        // the safe call.
        if (QueueInfo.size() == 0) menu.findItem(R.id.menuEnqueueShuffled)?.isVisible =
            false
    }

    /**
     * Supplies the PresenterViewModel (imported as PresenterFactoryBase) typed to this presenter.
     */
    class Factory : PresenterFactoryBase<AlbumDetailsPresenter>()
}
