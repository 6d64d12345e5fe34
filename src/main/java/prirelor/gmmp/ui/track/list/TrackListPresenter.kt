/*
 * Runs a track list screen. It picks a list model from the filter stored in the launch bundle, and
 * once a view exists it attaches the menu, context menu, recycler and transition behaviors. As the
 * sort source emits, it swaps between apply-filter and clear-filter behaviors. clearCache builds
 * two queries from the current sort settings: one for a paged list of ids and URIs, and one for a
 * cached track list. bindObservers turns each cached list, on a background scheduler, into items,
 * section counts and the playing track's index, then applies them on the main thread.
 */
package prirelor.gmmp.ui.track.list

import a6.SortHelper
import a9.ArtistHelpers
import ae.ApplyFilterBehavior
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import e8.ArtistFilter
import e8.ArtistFilterGroup
import settings.UiSettings
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import ge.SectionsResult
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import he.MetadataLinesModel
import i8.TrackDetails
import ib.ListView
import ie.TrackListView
import je.BookmarkView
import je.ScrollableView
import jf.MainScheduler
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pd.FilterMetadataKey
import pd.MenuBehavior
import pe.FilterableModel
import r8.Query
import r8.QueryBuilder
import contextmenu.ContextMenuBehavior
import s8.MetadataColumn
import td.FilterMenuBehavior
import v5.AppResources
import vd.MetadataSelectBehavior
import wd.SortMenuBehavior
import we.TrackListModel
import x8.ShuffleChangeEvent
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import viewmode.DragUtils
import xd.ViewModeBehavior
import xe.TrackModelWithFilter
import xe.TrackModelWithGroup
import y8.TrackGrouping
import y8.observe
import y8.observeItems
import y8.scope
import yc.ActionMenuBehavior
import yc.ContextMenuKey
import zd.ClearFilterBehavior

open class TrackListPresenter(context: Context, bundle: Bundle) : BaseMetadataListPresenter(context), BookmarkView {

    override val scrollableView: ScrollableView?
        get() = view as? ScrollableView

    /**
     * The model type follows the bundle filter: an ArtistFilterGroup gives TrackModelWithGroup,
     * any other ArtistFilter gives TrackModelWithFilter, and a value that is not an ArtistFilter
     * gives a plain TrackListModel. Passing this hands the presenter to the model while
     * construction is still running.
     */
    override val viewModel: TrackListModel = (ArtistHelpers.readFilter(bundle, FILTER_KEY) as? ArtistFilter)
            ?.let { filter ->
                (filter as? ArtistFilterGroup)
                        ?.let { group -> TrackModelWithGroup(group, this) }
                        ?: TrackModelWithFilter(filter, this)
            }
            ?: TrackListModel(this)

    init {
        // The filter is assigned for every model type, including the plain TrackListModel, so
        // metadataFilter holds whatever readFilter returns for this bundle.
        viewModel.metadataFilter = ArtistHelpers.readFilter(bundle, FILTER_KEY)
        // When MODE_KEY is absent, getInt returns the given default, so the model keeps its
        // current metadataMode.
        viewModel.metadataMode = bundle.getInt(MODE_KEY, viewModel.metadataMode)
    }

    override val layoutId: Int = R.layout.frag_track_list

    companion object {
        private const val FILTER_KEY = "filter_type"
        private const val MODE_KEY = "trackCustomMetadataMode"
    }

    class PresenterFactory : PresenterFactoryBase<TrackListPresenter>()

    /**
     * Both entries parse the same JSON: the landscape model comes first and the portrait model
     * second, matching the false-then-true order resetLines uses for the AppResources defaults.
     */
    override fun parseMetadataLines(modelJson: String): List<MetadataLinesModel> = listOf(
            MetadataLinesModel(viewModel.metadataMode).apply { load(modelJson, portrait = false) },
            MetadataLinesModel(viewModel.metadataMode).apply { load(modelJson, portrait = true) }
    )

    /**
     * Every view mode gets the same list instance, so the lines never differ between view modes.
     */
    override fun setLines(list: List<MetadataLinesModel>) = DragUtils.viewModes.forEach { viewModel.cachedLines[it] = list }

    override fun resetLines() {
        // While the flag is off, the default lines from AppResources are used; once it is on, the
        // lines are parsed from the saved model JSON.
        val flag = ArtistHelpers.getFlag("trackListState_metadataModel", debugEnabled)
        if (!flag) {
            setLines(listOf(
                    AppResources.metadataLines(viewModel.metadataMode, false),
                    AppResources.metadataLines(viewModel.metadataMode, true)
            ))
        } else setLines(parseMetadataLines(viewModel.savedModelJson.value))
    }

    override fun onViewReady() {
        val viewModel = viewModel
        // No behavior is added until a view exists, so calling this with a null view leaves the
        // presenter without menus or a recycler.
        val viewView = view as ListView<TrackDetails>?

        if(viewView != null)
        {
            this.addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode, viewModel))

            addBehavior(MenuBehavior::class, SortMenuBehavior(viewModel.viewMode, viewModel))

            // Key 1 holds the sort selection and key 2 the filter selection, and each starts with
            // an empty selected set.
            addBehavior(MenuBehavior::class,
                    FilterMenuBehavior(
                            viewModel,
                            mapOf(
                                    1 to ArtistHelpers.sortSelection().withSelection(mutableSetOf()),
                                    2 to ArtistHelpers.filterSelection().withSelection(mutableSetOf())
                            )
                    )
            )

            addBehavior(MenuBehavior::class, MetadataSelectBehavior(SortHelper.defaultConfig()))

            addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, viewView, viewModel))

            // Passing ::filterMenu lets the context menu drop entries each time it is shown, not
            // once at setup.
            addBehavior(ContextMenuBehavior::class,
                    ContextMenuBehavior(context, R.menu.menu_gm_context_track, onContextMenuShow = ::filterMenu))

            addBehavior(ContextMenuKey::class, ActionMenuBehavior(R.menu.menu_gm_action_track, context, viewView))

            addBehavior(LifecycleBehavior::class, TransitionBehavior(viewModel))
        }
    }

    // Hides the shuffled enqueue entry while the shuffle mode is 0.
    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        if (ShuffleChangeEvent.currentShuffleMode() == 0) {
            menu.removeItem(R.id.menuContextEnqueueShuffled)
        }
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        viewModel.let {
            // A model whose filter state is enabled resets its cached model before super.onAttach
            // runs. clearCache rebuilds the paged list only while cachedModel is null.
            if(it is FilterableModel && it.filterState()?.isEnabled == true) {
                resetCachedModel()
            }
        }
        super.onAttach(lifecycleOwner)
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        // Lines are loaded before the sort source subscription and before super.onCreate.
        resetLines()
        viewModel.let { vm ->
            vm.sortSource.scope(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)).observe { keyedSortSource: Boolean ->
                if (keyedSortSource) {
                    removeBehaviors(FilterMetadataKey::class, ClearFilterBehavior::class)
                    addBehavior(FilterMetadataKey::class,
                            ApplyFilterBehavior(vm.metadataFilter, vm, view!! as TrackListView))
                } else {
                    removeBehaviors(FilterMetadataKey::class, ApplyFilterBehavior::class)
                    addBehavior(FilterMetadataKey::class,
                            ClearFilterBehavior(vm.metadataFilter, view!! as TrackListView))
                }
            }
        }
        super.onCreate(lifecycleOwner)
    }

    override fun bindObservers(lifecycleOwner: LifecycleOwner) {
        super.bindObservers(lifecycleOwner)
        val model = viewModel
        val cachedTracks = model.cachedTracks
        if (cachedTracks != null) {
            // Grouping runs off the main thread, and onBackpressureLatest drops stale lists when
            // grouping falls behind, so only the newest list reaches the UI.
            val disposable = cachedTracks.subscribeOn(UiSettings.backgroundScheduler)
                    .onBackpressureLatest()
                    .map { tracks: List<TrackDetails> ->
                        val sortBy: Int = model.sortSettings().sortBy().value
                        val sections = SectionsResult(ArtistHelpers.sectionCounts(TrackGrouping(tracks, sortBy)))
                        // Because the event is sticky, the track posted most recently is found
                        // even if it changed before this subscription began.
                        val current = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.track
                        // Position of the currently playing track in the list, or -1
                        val currentIndex = if (current != null) tracks.indexOfFirst { it.id == current.id } else -1
                        // For tracks [A, B, C] with B playing, currentIndex is 1. If nothing is
                        // playing or the track is not in the list, scrollToPosition receives -1.
                        Triple(tracks, sections, currentIndex)
                    }
                    .observeOn(MainScheduler.mainThread())
                    .observeItems { (tracks, sections, currentIndex) ->
                        model.items = tracks
                        model.sections = sections
                        val listView = view as ListView<TrackDetails>?
                        if (listView != null) {
                            listView.updateSections(sections)
                            (listView as ScrollableView).scrollToPosition(currentIndex)
                        }
                    }
            model.disposables.add(disposable)
        }
    }

    /**
     * With forCache false, the default columns are selected and all sort columns are used for
     * ordering. With forCache true, splitSortColumns moves the grouping columns plus any section
     * columns into the selection and leaves only the remaining columns for ordering. A
     * FilterableModel builds the query itself; other models get a plain Query.
     */
    fun createTrackRequest(forCache: Boolean): Query {
        val model = viewModel
        val sortOrder: Int = model.sortSettings().sortOrder().value
        val settings = model.sortSettings()
        var sortColumns = SortHelper.sortColumns(settings.sortBy().value, sortOrder, settings.sortDescending().value)
        val columns = if (forCache) {
            val (groupColumns, remainingColumns) = AppResources.splitSortColumns(sortOrder, sortColumns)
            sortColumns = remainingColumns
            // When sectionColumns returns null, only the grouping columns are selected.
            groupColumns + (SortHelper.sectionColumns(model.sortSettings().sortBy().value) ?: emptyList())
        } else {
            model.defaultColumns()
        }
        return (model as? FilterableModel)?.createQuery(columns, model.whereClause(), sortColumns, null)
                ?: Query(columns, model.whereClause(), sortColumns)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(currentTrackEvent: TrackChangeEvent) {
        // This runs on a background thread. Items are null until bindObservers first delivers a
        // list, and then the event is ignored.
        val tracks = viewModel.items
        if (tracks != null) {
            val track = currentTrackEvent.track
            if (track != null) {
                scrollToTrack(tracks, track, 0)
            }
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        super.onStart(lifecycleOwner)
        // Metadata mode 12 binds the details accent key; every other mode binds the main accent
        // key. The binding ends with the lifecycle scope.
        scrollableView?.bindAccentColor(
                AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle),
                if (viewModel.metadataMode == 12) "detailsColorAccent" else "mainColorAccent"
        )
    }

    override fun clearCache() {
        // The database is built only when no instance exists, and the result is stored so later
        // calls reuse it.
        val database = GMDatabase.getInstance(context.applicationContext)
        val dao = database.metadataDao()
        viewModel.run {
            // The paged list is built only when no cached model exists. Its query appends the ID
            // column to the ordering and selects only the id and URI from the tracks table.
            if (cachedModel == null) {
                val sortBy = sortSettings().sortBy().value

                val sortDesc = sortSettings()
                        .sortDescending()
                        .value

                ArtistHelpers.log(this@TrackListPresenter, "Refreshing track list. sort: $sortBy desc: $sortDesc")
                val query = createTrackRequest(false)
                val idColumn = MetadataColumn.ID
                setupPagedList(dao.queryTracks(QueryBuilder.buildSelect(
                        QueryBuilder.appendOrderColumn(query, idColumn),
                        "tracks",
                        listOf(idColumn, MetadataColumn.URI),
                        null
                )))
            }


            // bindObservers subscribes only if cachedTracks is already set when it runs, so this
            // assignment must happen first for items and sections to load.
            if (cachedTracks == null) {
                cachedTracks = dao.queryTrackCache(createTrackRequest(true))
            }


        }
    }
}
