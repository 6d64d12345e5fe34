/*
 * Drives the album list. It picks plain or filtered list state from the launch bundle, registers
 * the menu and action handlers against that state, and builds the Room queries that fill the grid.
 * onReset runs a one-off query for the items and stores an observable of the sectioned query.
 * onResume subscribes to that observable, turns each emission into a section index on a background
 * thread and delivers it on the main thread. prepareLoad and showMetadata fill the per-view-mode
 * line formats, and onLayoutReset derives the grid span count from the view mode.
 */
package app.adapter

import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.albums2.MergeableNode as AlbumFilter
import app.albums.FilteredAlbumListState
import app.albums2.AlbumListSettings as AlbumFilterPrefs
import app.coroutine.MediaUtils.Companion as Conditions
import app.filter.FilterProvider as FilterQueryProvider
import query.QueryBuilder
import query.QueryParams
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryWhereGroup
import app.event.CountEvent as SavedFilters
import app.grid.GridRefresher as ImageAdapterMenu
import app.helpers.ItemFieldMapper
import app.helpers.ObservableUtils
import app.sort.SortMenuCallback
import app.helpers.SubscriptionCallbacks
import app.media.Release
import app.menu2.MenuHost
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.CollateNoCaseField
import app.query.CountAggregateField
import app.query.DistinctQueryField
import app.query.NamedField
import app.query.SortHelpers
import app.query.SortOrders
import app.query.SumAggregateField
import app.query.TrackColumn
import app.query.VariousArtistsField
import app.ui.base.BasePresenter
import app.ui.presenter.ListPresenter
import app.ui.filter.FilterMenuBehavior
import app.ui.menu2.ActionHandler
import app.ui.menu2.AlbumDetailsMenu
import app.menu4.AlbumMenuHandler
import app.viewmodel.BaseAdViewModel
import app.media3.MediaActions
import app.ui.menu2.ViewModeMenu
import app.ui.presenter.ListView as ListScreen
import sections.SectionIndexer
import io.reactivex.rxjava3.schedulers.Schedulers
import app.device.DeviceInfo
import app.menu4.SelectionActionMode
import app.ui.base.PresenterViewModel
import app.util.AppUtils
import app.media.wrapInList
import app.util5.AppUtils as BundleExtras
import app.util2.DataUtils
import logging.LogUtils as StringUtils
import contextmenu.ContextMenuBehavior as FilterMenuHolder
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import io.reactivex.rxjava3.functions.Function
import java.util.LinkedHashSet
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class AlbumListPresenter(
    context: Context,
    bundle: Bundle
) : ListPresenter<Release, AlbumListState>(context) {
    val state: AlbumListState

    init {
        // The cast decides whether the state is a FilteredAlbumListState; if the stored filter is
        // absent or of another type, a plain AlbumListState is used instead.
        val filter = BundleExtras.readFilter(bundle, "filter_type") as? AlbumFilter
        state = if (filter == null) {
            AlbumListState(this)
        } else {
            FilteredAlbumListState(this, filter)
        }
        // filterType is stored whether or not the cast above succeeded, and addCustomMenus later
        // reads it with !!, so it must be non-null by then or that call throws.
        state.filterType = BundleExtras.readFilter(bundle, "filter_type")
    }

    override fun getViewModel(): AlbumListState = state

    override val layoutResId: Int
        get() = R.layout.fragment_albumlist

    override fun onViewSet() {
        super.onViewSet()
        val screen = view ?: return
        addCustomMenus(screen)
    }

    /**
     * Registers each handler under a class key: five under MenuHost, then one each under
     * FilterMenuHolder, ActionHandler and SelectionActionMode, and two under BaseAdViewModel.
     */
    private fun addCustomMenus(view: ListScreen<Release>) {
        val albumListState = state

        val viewModeCallback = ViewModeMenuCallback(R.menu.menu_view_mode, albumListState)
        registerItem(MenuHost::class, viewModeCallback)

        val viewModeHandler = ViewModeMenu(albumListState)
        registerItem(MenuHost::class, viewModeHandler)

        val sortMenuCallback = SortMenuCallback(R.menu.menu_gm_sort_album_list, albumListState)
        registerItem(MenuHost::class, sortMenuCallback)

        // Filter choices are keyed 1 to 3 in insertion order. Keys 1 and 2 hold snapshots of the
        // audiobook and podcast sources. Key 3 holds an AND group that needs both a summed track
        // duration of at least minDuration * 60 and at least minTrackCount distinct track IDs. For
        // example, minDuration 20 and minTrackCount 5 give thresholds of 1200 and 5.
        val filterBehavior = FilterMenuBehavior(
            albumListState,
            linkedMapOf(
                1 to DataUtils.loadAudiobookSources().createSnapshot(LinkedHashSet(), null),
                2 to DataUtils.loadPodcastSources().createSnapshot(LinkedHashSet(), null),
                3 to QueryWhereGroup(
                    listOf(
                        Conditions.greaterOrEqual(
                            SumAggregateField(TrackColumn.DURATION),
                            AlbumFilterPrefs.minDuration * 60
                        ),
                        Conditions.greaterOrEqual(
                            CountAggregateField(DistinctQueryField(TrackColumn.ID)),
                            AlbumFilterPrefs.minTrackCount
                        )
                    ),
                    "AND"
                )
            )
        )
        registerItem(MenuHost::class, filterBehavior)

        val metadataMenu = ViewModeMenu(albumListState.createMetadataSelectPage())
        registerItem(MenuHost::class, metadataMenu)

        val filterMenuHolder = FilterMenuHolder(
            context,
            R.menu.menu_gm_context_album_list,
            menuPreparer = ::filterMenu
        )
        registerItem(FilterMenuHolder::class, filterMenuHolder)

        // The same BackstackStore instance is handed to AlbumDetailsMenu below, so both
        // registrations share one store.
        val backstackStore = BackstackStore(albumListState)
        registerItem(BaseAdViewModel::class, backstackStore)

        val albumDetailsActionHandler = AlbumDetailsMenu(backstackStore, albumListState.filterType!!)
        registerItem(ActionHandler::class, albumDetailsActionHandler)

        val albumMenuHandler = AlbumMenuHandler(
            context, view,
            albumListState.filterType!!
        )
        registerItem(SelectionActionMode::class, albumMenuHandler)

        val imageAdapterMenu = ImageAdapterMenu(context, view, albumListState)
        registerItem(BaseAdViewModel::class, imageAdapterMenu)
    }

    override fun onReset() {
        // The database is built on first use and cached on GMDatabase.instance.
        val database = GMDatabase.getInstance(context)
        val dao = database.albumDao()

        val albumListState = state

        // Each load is skipped when it is already present, so repeated resets don't query again.
        // The items come from the unsectioned form of the query, while the observable uses the
        // sectioned form.
        if (albumListState.items == null) {
            val sort = albumListState.sortState.sortMode.value
            val desc = albumListState.sortState.sortDescending.value

            StringUtils.logDebug(this, "Refreshing album list. sort: $sort desc: $desc")
            ListPresenter.configureViewModel(this, dao.runQuery(QueryBuilder.albumsQuery(buildQuery(false))))
        }

        if (albumListState.itemsFlow == null) {
            albumListState.itemsFlow = dao.observeQuery(QueryBuilder.albumsQuery(buildQuery(true))).toObservable()
        }
    }

    /**
     * Every view mode is pointed at the same list instance.
     */
    override fun showMetadata(list: List<ListItem>) {
        for (mode in ViewModeTables.allModes) {
            state.groups[mode] = list
        }
    }

    override fun prepareLoad() {
        val albumListState = state

        // With no saved custom model, every mode first gets the non-alternate artist format. Modes
        // 8 and 9, 16 and 17, and 12 and 13 are then overwritten, so the all-modes loop has to run
        // first. The two album formats differ only in left versus center alignment.
        if (!albumListState.hasCustomMetadata(DeviceInfo.isTablet())) {
            StringUtils.logDebug(this, "doesnt have custom metadata lines")

            val tracks = wrapInList(WidgetTextFormats.getArtistTextFormat(false))

            val directors = wrapInList(WidgetTextFormats.getArtistTextFormat(true))

            val writerFormat = ListItem(0)
            writerFormat.setFormat("<color=white><align=left><typeface=sans-serif><size=16>%al%")
            val writers = wrapInList(writerFormat)

            val writerFormatHidden = ListItem(0)
            writerFormatHidden.setFormat("<color=white><align=center><typeface=sans-serif><size=16>%al%")
            val writersHidden = wrapInList(writerFormatHidden)

            for (mode in ViewModeTables.allModes) {
                albumListState.groups[mode] = tracks
            }
            for (mode in listOf(8, 9)) {
                albumListState.groups[mode] = writers
            }
            for (mode in listOf(16, 17)) {
                albumListState.groups[mode] = writersHidden
            }
            for (mode in listOf(12, 13)) {
                albumListState.groups[mode] = directors
            }
        } else {
            StringUtils.logDebug(this, "has custom metadata lines")
            // The saved model string is turned into line formats and applied to every mode through
            // showMetadata.
            showMetadata(createMetadataModels(albumListState.currentMetadataModel.value as String))
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        val albumListState = state
        // Nothing is subscribed until onReset has stored itemsFlow.
        val itemsFlow = albumListState.itemsFlow ?: return
        // distinctUntilChanged drops an emission equal to the previous one. The sort mode is read
        // on each emission, so the section index follows the current sort. The subscription is
        // added to the state's list so that it is kept with the state.
        val itemFuture = ObservableUtils.subscribeObserver(
            itemsFlow.subscribeOn(Schedulers.computation()).distinctUntilChanged()
                .map(object : Function<Any, Any> {
                    override fun apply(o: Any): Any {
                        val toProcess = o as List<*>
                        val sort = (state.sortState.sortMode.value as Number).toInt()
                        return SectionIndexer(ItemFieldMapper(toProcess, sort).eachCount())
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()),
            SubscriptionCallbacks(2, albumListState, this),
        )
        albumListState.subscriptions.add(itemFuture)
    }

    override fun onLayoutReset() {
        val albumListState = state
        val scrollState = albumListState.gridState
        // The listed view modes always get one column; any other mode uses the saved grid size.
        // For example, mode 2 with grid size 3 gives spanCount 3.
        val spanCount = when ((albumListState.viewModeState.viewMode.value as Number).toInt()) {
            0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22, 24, 25 -> 1
            else -> (albumListState.viewModeState.viewGridSize.value as Number).toInt()
        }
        scrollState.spanCount = spanCount
    }

    /**
     * Builds the album query, grouped by album ID. Orderings come from the sort mode, modifier and
     * direction. The sectioned form lets SortHelpers.makePair split them into leading select
     * fields and the orderings actually used, then appends buildSectionFields; the plain form
     * selects buildSorts. Any selected aliased album-artist field becomes a VariousArtistsField,
     * and a state that is a FilterQueryProvider builds the params itself.
     */
    fun buildQuery(sectioned: Boolean): QueryParams {
        val queryGroupBy = QueryGroupBy(wrapInList(AlbumColumn.ID))

        val preferences = state
        val intValue = (preferences.sortState.sortModifier.value as Number).toInt()

        val albumStartModel = preferences.sortState
        val sortsFor = SortOrders.orderings(
            (albumStartModel.sortMode.value as Number).toInt(),
            intValue,
            albumStartModel.sortDescending.value
        )
        // Only orderings on the aliased album-artist field are wrapped, and they keep their
        // direction. For example, [album artist desc, year] becomes [CollateNoCaseField(album
        // artist) desc, year].
        var localOrder: List<QueryOrderBy> = sortsFor.map {
            if (it.field != AlbumArtistAliases.getAliasedAlbumArtistField()) {
                it
            } else {
                QueryOrderBy(CollateNoCaseField(AlbumArtistAliases.getAliasedAlbumArtistField()), it.descending)
            }
        }
        val arrayList: List<NamedField> = if (sectioned) {
            val sortPair = SortHelpers.makePair(intValue, localOrder)
            localOrder = sortPair.second
            sortPair.first + preferences.buildSectionFields()
        } else {
            preferences.buildSorts()
        }
        val query = arrayList.map {
            if (it != AlbumArtistAliases.getAliasedAlbumArtistField()) {
                it
            } else {
                VariousArtistsField()
            }
        }
        return if (preferences is FilterQueryProvider) {
            val queryBuilder = preferences
            queryBuilder.filter(query, preferences.buildFilter(), localOrder, queryGroupBy)
        } else {
            QueryParams(query, preferences.buildFilter(), localOrder, queryGroupBy)
        }
    }

    /**
     * For a filtering state whose filter reports itself stale, prepareLoad reassigns the line
     * formats before super.onCreate runs. A null filter or a non-filtering state skips this step.
     */
    override fun onCreate(owner: LifecycleOwner) {
        val albumListState = state
        if (albumListState is FilterQueryProvider) {
            val filter = albumListState.getFilter()
            if (filter != null) {
                if (filter.isStale()) {
                    prepareLoad()
                }
            }
        }
        super.onCreate(owner)
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // Enqueue-shuffled is hidden while shuffle is off (the sticky shuffle mode is 0).
        if (SavedFilters.getCount() == 0) {
            menu.findItem(R.id.menuContextEnqueueShuffled)?.isVisible = false
        }
    }

    /**
     * Empty subclass that gives the view-model store a concrete class to look up; the fragment
     * keeps the presenter on it across recreation.
     */
    class AlbumListPresenterFactory : PresenterViewModel<AlbumListPresenter>()
}
