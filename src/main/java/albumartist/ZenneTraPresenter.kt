/*
 * Runs the album artist list. It keeps a ZenneTraState, or a FilteredZenneTraState when the
 * arguments carry a MergeableNode filter, and builds QueryParams from its sort and filter
 * settings. onReset hands the resulting database queries to the state, creating each one only if
 * it is missing. Once a view exists, onViewSet registers the menu, click, selection and
 * context-menu handlers. prepareLoad fills the per-view-mode row text templates, and
 * subscribeToTransition turns item list updates into a section index. onLayoutReset picks the grid
 * span count, and onCreate clears the state first when its filter is stale.
 */
package albumartist

import prirelor.gmmp.R
import app.viewmodel.BaseAdViewModel as ActionHandler
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.util2.DataUtils
import app.query.AlbumArtistAliases
import app.query.ArtistColumn
import app.query.NamedField
import app.ui.filter.FilterMenuBehavior
import contextmenu.ContextMenuBehavior
import io.reactivex.rxjava3.schedulers.Schedulers
import app.query.SortHelpers as CustomSorts
import sections.SectionIndexer as SectionIndex
import app.ui.menu2.FilteredAlbumMenu as FilterAction
import app.ui.menu2.ActionHandler as FilterActionHost
import app.util2.DataUtils as FilterQueries
import app.zennetra.FilteredZenneTraState
import app.event.CountEvent
import app.albums2.MergeableNode
import app.filter.FilterProvider
import prirelor.gmmp.data.database.GMDatabase
import app.grid.GridRefresher as ItemClickAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.menu4.FilteredAlbumMenuHandler as FilteredItemMenuHandler
import app.menu4.SelectionActionMode
import app.ui.presenter.ListPresenter
import app.ui.presenter.ListView
import logging.LogUtils as DebugLogger
import app.menu2.MenuHost
import app.media.Podcast
import app.ui.base.PresenterViewModel as ViewModel
import app.util5.AppUtils as BundleExtras
import app.helpers.ObservableUtils
import app.helpers.SubscriptionCallbacks
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import query.QueryBuilder
import query.QueryParams
import app.backstack.BackstackStore as SelectionAction
import app.sort.SortMenuCallback as FilterMenuCallback
import metadata.MetadataMenuHandler as SortMenuCallback
import app.query.SortOrders
import app.helpers.TrackFieldMapper as SectionGrouping
import app.preferences.ViewModeTables as ViewModeHelper
import app.preferences.ViewModeMenuCallback
import app.widgets.ListItem

class ZenneTraPresenter(context: Context, arguments: Bundle) : ListPresenter<Podcast, ZenneTraState>(context) {
    /**
     * The filtered state is chosen only when the "filter_type" extra reads back as a
     * MergeableNode; any other value falls back to the plain state.
     */
    private val state: ZenneTraState = (BundleExtras.readFilter(arguments, "filter_type") as? MergeableNode)
        ?.let { FilteredZenneTraState(this, it) } ?: ZenneTraState(this)

    init {
        // Both state kinds get the same extra, which may be null. onViewSet needs it non-null when
        // the view is set.
        state.filterType = BundleExtras.readFilter(arguments, "filter_type")
    }


    override val layoutResId = R.layout.fragment_contents_rv_fastscroll

    override fun getViewModel() = state


    override fun onViewSet() {
        super.onViewSet()
        val listView = view
        // With no view attached, no handlers are registered.
        if (listView != null) {
            val state = this.state
            registerItem(MenuHost::class, ViewModeMenuCallback(R.menu.menu_view_mode, state))
            registerItem(MenuHost::class, FilterMenuCallback(R.menu.menu_gm_sort_albumartist_list, state))
            registerItem(MenuHost::class, FilterMenuCallback(R.menu.menu_manage_filters, state))
            // The filter menu gets two entries in insertion order: key 1 holds a snapshot of
            // audiobook sources and key 2 a snapshot of podcast sources.
            registerItem(MenuHost::class, FilterMenuBehavior(state, linkedMapOf(
                1 to FilterQueries.loadAudiobookSources().createSnapshot(LinkedHashSet(), null),
                2 to FilterQueries.loadPodcastSources().createSnapshot(LinkedHashSet(), null)
            )))
            registerItem(MenuHost::class, SortMenuCallback(state.createMetadataModel()))
            registerItem(ActionHandler::class, ItemClickAction(context, listView, state))
            val selectionAction = SelectionAction(state)
            registerItem(ActionHandler::class, selectionAction)
            registerItem(FilterActionHost::class, FilterAction(selectionAction, state.filterType!!))
            // filterMenu is passed as the callback that adjusts the context menu before it is
            // shown.
            registerItem(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_context_album_artist, regenerateFilter = ::filterMenu))
            registerItem(SelectionActionMode::class, FilteredItemMenuHandler(context, listView, state.filterType!!))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // The fix-tags entry is hidden while CountEvent's count is 0.
        if (CountEvent.getCount() == 0) {
            menu.findItem(R.id.media_fix_tags)?.isVisible = false
        }
    }

    override fun onReset() {
        val dao = GMDatabase.getInstance(context).artistDao()
        val state = this.state
        // Each query is built only when its flow is missing, so a repeated reset keeps existing
        // queries. The data query uses the state's plain sorts (buildQuery(false)), and itemsFlow
        // uses the custom sort fields (buildQuery(true)).
        if (state.dataFlow == null) {
            val sort = state.sortState.sortMode.value
            val desc = state.sortState.sortDescending.value
            DebugLogger.logDebug(this, "Refreshing album artist list. sort: $sort desc: $desc")
            val query = buildQuery(false)
            ListPresenter.configureViewModel(this, dao.queryArtists(QueryBuilder.albumArtistsQuery(query)))
        }
        if (state.itemsFlow == null) {
            val query = buildQuery(true)
            state.itemsFlow = dao.observeAlbums(QueryBuilder.albumArtistsQuery(query)).toObservable()
        }
    }

    /**
     * Every view mode gets the same list of line templates.
     */
    override fun showMetadata(items: List<ListItem>) {
        for (viewMode in ViewModeHelper.allModes) {
            state.groups[viewMode] = items
        }
    }

    override fun prepareLoad() {
        val state = this.state
        // Without custom metadata, every mode first gets the left-aligned line. Modes 8 and 9 then
        // become white, 16 and 17 white and centred, and 12 and 13 centred. The return skips
        // showMetadata. The overrides only take effect because they come after the loop.
        if (!state.isMetadataCustomized(isLandscape())) {
            // Default one-line layouts per view mode when no custom metadata is configured
            val oneLine = listOf(ListItem(0).apply { text = "<align=left><typeface=sans-serif><size=16>%aa%" })
            val oneLineWhite = listOf(ListItem(0).apply { text = "<color=white><align=left><typeface=sans-serif><size=16>%aa%" })
            val centerWhite = listOf(ListItem(0).apply { text = "<color=white><align=center><typeface=sans-serif><size=16>%aa%" })
            val center = listOf(ListItem(0).apply { text = "<align=center><typeface=sans-serif><size=16>%aa%" })
            for (viewMode in ViewModeHelper.allModes) {
                state.groups[viewMode] = oneLine
            }
            for (viewMode in listOf(8, 9)) {
                state.groups[viewMode] = oneLineWhite
            }
            for (viewMode in listOf(16, 17)) {
                state.groups[viewMode] = centerWhite
            }
            for (viewMode in listOf(12, 13)) {
                state.groups[viewMode] = center
            }
            return
        }
        showMetadata(createMetadataModels(state.currentMetadataModel.value))
    }

    override fun subscribeToTransition(owner: LifecycleOwner) {
        super.subscribeToTransition(owner)
        val state = this.state
        val dataFlow = state.itemsFlow
        if (dataFlow != null) {
            // Identical consecutive lists are skipped. The sort mode is read when each list
            // arrives, so a sort change groups the next emission by the new mode. The work runs on
            // io and is delivered on the main thread, and the subscription is stored in
            // state.subscriptions.
            val sections = dataFlow.subscribeOn(Schedulers.io())
                .distinctUntilChanged()
                .map { list ->
                    val sortMode = this.state.sortState.sortMode.value
                    SectionIndex(SectionGrouping(list, sortMode).eachCount())
                }
                .observeOn(AndroidSchedulers.mainThread())
            val disposable = ObservableUtils.subscribeObserver(sections, SubscriptionCallbacks(2, state, this))
            state.subscriptions.add(disposable)
        }
    }

    override fun onLayoutReset() {
        val state = this.state
        val grid = state.gridState
        // These view modes always use a single column
        grid.spanCount = when (state.viewModeState.viewMode.value) {
            // Every mode listed here gets one column. Any other mode uses the stored grid size, so
            // a grid size of 3 gives three columns.
            0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22, 24, 25 ->
                1
            else -> {
                state.viewModeState.viewGridSize.value
            }
        }
    }


    /**
     * With extendBy, CustomSorts.makePair supplies the fields and a replacement sort order. Sort
     * mode 20 then adds DATE_ADDED and mode 29 the aliased album artist field. Without extendBy,
     * the state's buildSorts supplies the fields. A FilterProvider state wraps the result;
     * otherwise a plain QueryParams is returned.
     */
    fun buildQuery(extendBy: Boolean): QueryParams {
        val state = this.state
        val sortModifier = state.sortState.sortModifier.value
        val sortState = state.sortState
        var sortOrder = SortOrders.orderings(sortState.sortMode.value, sortModifier, sortState.sortDescending.value)
        val fields: List<NamedField>
        if (extendBy) {
            val (customFields, customOrder) = CustomSorts.makePair(sortModifier, sortOrder)
            sortOrder = customOrder
            val extraFields = when (state.sortState.sortMode.value) {
                20 -> listOf(ArtistColumn.DATE_ADDED)
                29 -> listOf(AlbumArtistAliases.aliasedAlbumArtistField)
                else -> null
            }
            fields = customFields + (extraFields ?: emptyList())
        } else {
            fields = state.buildSorts()
        }
        val provider = state as? FilterProvider
        if (provider != null) {
            return provider.filter(fields, state.buildFilter(), sortOrder, null)
        }
        return QueryParams(fields, state.buildFilter(), sortOrder)
    }

    override fun onCreate(owner: LifecycleOwner) {
        val provider = state as? FilterProvider
        if (provider != null) {
            val filterState = provider.getFilter()
            // A stale filter causes the state to be cleared before the base onCreate runs.
            if (filterState != null && filterState.isStale()) clearState()
        }
        super.onCreate(owner)
    }

    /**
     * ViewModel that holds the presenter for ZenneTraFragment across fragment recreation.
     */
    class PresenterFactory : ViewModel<ZenneTraPresenter>()

}
