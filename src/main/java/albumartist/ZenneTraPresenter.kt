package albumartist

import prirelor.gmmp.R
import app.ui.menu2.ActionHandler
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.util2.DataUtils
import app.query.AlbumArtistAliases
import app.query.ArtistColumn
import app.query.NamedField
import app.ui.filter.FilterMenuBehavior
import core.AppGlobals
import customsort.CustomSorts
import fastscroll.SectionIndex
import filteraction.FilterAction
import filteraction.FilterActionHost
import filterdata.FilterQueries
import filteredalbumartist.FilteredZenneTraState
import app.ui.menu2.FilteredAlbumMenu
import app.albums2.MergeableNode
import app.filter.FilterProvider
import prirelor.gmmp.data.database.GMDatabase
import grid.ItemClickAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.menu4.FilteredAlbumMenuHandler
import itemmenu.FilteredItemMenuHandler
import app.ui.presenter.ListPresenter
import app.ui.presenter.ListView
import logging.DebugLogger
import app.menu2.MenuHost
import app.media.Podcast
import mvp.ViewModel
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import query.QueryBuilder
import query.QueryParams
import selection.SelectionAction
import sort.FilterMenuCallback
import sortmenu.SortMenuCallback
import sortorder.SortOrders
import stats.LibraryStats
import util.SectionGrouping
import util.subscribeSafely
import viewmode.ViewModeHelper
import app.preferences.ViewModeMenuCallback
import app.widgets.ListItem

class ZenneTraPresenter(context: Context, arguments: Bundle) : ListPresenter(context) {
    /**
     * A MergeableNode under "filter_type" selects the filtered state. Any other value, or none,
     * gives the plain state.
     */
    private val state: ZenneTraState = (DataUtils.filter(arguments, "filter_type") as? MergeableNode)
        ?.let { FilteredZenneTraState(this, it) } ?: ZenneTraState(this)

    init {
        // This is set whichever state was chosen. onHostViewSet dereferences it with !!, so
        // attaching a view requires a non-null "filter_type" argument.
        state.filterType = DataUtils.filter(arguments, "filter_type")
    }


    override val layoutResId = R.layout.fragment_contents_rv_fastscroll

    override val viewModel get() = state


    override fun onHostViewSet() {
        super.onHostViewSet()
        // Menu and action handlers are registered only when the attached view is a ListView.
        val listView = view as ListView<Podcast>?
        if (listView != null) {
            val state = this.state
            registerTransient(MenuHost::class, ViewModeMenuCallback(R.menu.menu_view_mode, state))
            registerTransient(MenuHost::class, SortMenuCallback(state))
            registerTransient(MenuHost::class, FilterMenuCallback(R.menu.menu_manage_filters, state))
            // Keys 1 and 2 keep their order because linkedMapOf preserves insertion order. Both
            // queries are built with an empty set and null.
            registerTransient(MenuHost::class, FilteredAlbumMenu(state, linkedMapOf(
                1 to FilterQueries.artists().build(mutableSetOf(), null),
                2 to FilterQueries.albumArtists().build(mutableSetOf(), null)
            )))
            registerTransient(MenuHost::class, SortMenuCallback(state.createMetadataModel()))
            registerTransient(ActionHandler::class, ItemClickAction(context, listView, state))
            val selectionAction = SelectionAction(state)
            registerTransient(ActionHandler::class, selectionAction)
            registerTransient(FilterActionHost::class, FilterAction(selectionAction, state.filterType!!))
            registerTransient(FilterMenuBehavior::class, FilterMenuBehavior(context, R.menu.menu_context_album_artist, regenerateFilter = ::filterMenu))
            registerTransient(FilteredAlbumMenuHandler::class, FilteredItemMenuHandler(context, listView, state.filterType!!))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // The fix-tags entry is hidden while the library has no albums.
        if (LibraryStats.albumCount() == 0) {
            menu.findItem(R.id.media_fix_tags)?.isVisible = false
        }
    }

    override fun prepareViewModel() {
        val dao = GMDatabase.getInstance(context).albumArtistDao()
        val state = this.state
        // Each source is built only when absent, so a state that already has one skips the
        // database query on re-entry.
        if (state.listSource == null) {
            val sort = state.sortState.sortValue.value
            val desc = state.sortState.direction.value
            DebugLogger.logDebug(this, "Refreshing album artist list. sort: $sort desc: $desc")
            // The fast-scroll query uses the state's plain sort fields (buildQuery(false)). The
            // data query below applies custom sorts (buildQuery(true)).
            val query = buildQuery(false)
            observeFastScroll(dao.getArtists(QueryBuilder.albumArtistsQuery(query)))
        }
        if (state.dataFlow == null) {
            val query = buildQuery(true)
            state.dataFlow = dao.getAlbums(QueryBuilder.albumArtistsQuery(query))
        }
    }

    override fun showMetadata(items: List<ListItem>) {
        for (viewMode in ViewModeHelper.METADATA_MODES) {
            state.items[viewMode] = items
        }
    }

    override fun prepareLoad() {
        val state = this.state
        // Without custom metadata for this orientation, fixed one-line templates are assigned and
        // parseMetadata is skipped entirely.
        if (!state.isMetadataCustomized(isLandscape)) {
            // Default one-line layouts per view mode when no custom metadata is configured
            val oneLine = listOf(ListItem(0).apply { text = "<align=left><typeface=sans-serif><size=16>%aa%" })
            val oneLineWhite = listOf(ListItem(0).apply { text = "<color=white><align=left><typeface=sans-serif><size=16>%aa%" })
            val centerWhite = listOf(ListItem(0).apply { text = "<color=white><align=center><typeface=sans-serif><size=16>%aa%" })
            val center = listOf(ListItem(0).apply { text = "<align=center><typeface=sans-serif><size=16>%aa%" })
            for (viewMode in ViewModeHelper.LIST_MODES) {
                state.items[viewMode] = oneLine
            }
            for (viewMode in listOf(8, 9)) {
                state.items[viewMode] = oneLineWhite
            }
            for (viewMode in listOf(16, 17)) {
                state.items[viewMode] = centerWhite
            }
            for (viewMode in listOf(12, 13)) {
                state.items[viewMode] = center
            }
            return
        }
        showMetadata(parseMetadata(state.currentMetadataModel.value))
    }

    override fun subscribeToTransition(owner: LifecycleOwner) {
        super.subscribeToTransition(owner)
        val state = this.state
        val dataFlow = state.dataFlow
        if (dataFlow != null) {
            // distinctUntilChanged skips regrouping when an equal list is emitted again. Grouping
            // runs on the IO scheduler and the result is delivered on the main thread.
            val sections = dataFlow.subscribeOn(AppGlobals.ioScheduler)
                .distinctUntilChanged()
                .map { list ->
                    val sortMode = this.state.sortState.sortValue.value
                    SectionIndex(SectionGrouping(list, sortMode).eachCount())
                }
                .observeOn(AndroidSchedulers.mainThread())
            val disposable = subscribeSafely(sections) { sectionIndex -> updateSectionIndex(state, sectionIndex) }
            // The subscription is stored in the state's subscriptions so it is released together
            // with the state's others.
            state.subscriptions.add(disposable)
        }
    }

    override fun prepareViewModel2() {
        val state = this.state
        val grid = state.state2
        // These view modes always use a single column
        grid.spanCount = when (state.viewModeState.mode.value) {
            // These modes always get one column. Every other mode takes its column count from
            // subMode.
            0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22, 24, 25 ->
                1
            else -> {
                state.viewModeState.subMode.value
            }
        }
    }


    fun buildQuery(extendBy: Boolean): QueryParams {
        val state = this.state
        val sortModifier = state.sortState.modifier.value
        val sortState = state.sortState
        var sortOrder = SortOrders.build(sortState.sortValue.value, sortModifier, sortState.direction.value)
        val fields: List<NamedField>
        if (extendBy) {
            // The custom sort may replace the sort order and supplies the base fields. For sort
            // value 29 the fields become customFields plus the aliased album-artist field.
            val (customFields, customOrder) = CustomSorts.applyCustomSort(sortModifier, sortOrder)
            sortOrder = customOrder
            val extraFields = when (state.sortState.sortValue.value) {
                20 -> listOf(ArtistColumn.DATE_ADDED)
                29 -> listOf(AlbumArtistAliases.aliasedAlbumArtistField)
                else -> null
            }
            fields = customFields + (extraFields ?: emptyList())
        } else {
            fields = state.buildSorts()
        }
        // A filtering state builds the query params itself from the same fields, filter and order.
        val provider = state as? FilterProvider
        if (provider != null) {
            return provider.filter(fields, state.getFilter(), sortOrder, null)
        }
        return QueryParams(fields, state.getFilter(), sortOrder)
    }

    override fun onCreate(owner: LifecycleOwner) {
        val provider = state as? FilterProvider
        if (provider != null) {
            val filterState = provider.newFilterState
            // A stale filter state is cleared before super.onCreate, so base creation never sees
            // it.
            if (filterState != null && filterState.stale) clearState()
        }
        super.onCreate(owner)
    }

    class PresenterFactory : ViewModel<ZenneTraPresenter>()

}
