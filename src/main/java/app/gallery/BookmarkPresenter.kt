/*
 * Supplies the bookmarked-tracks list. It builds sorted queries from the shared BookmarkListState,
 * loads tracks through the database's track dao, and turns each emitted list into section data
 * plus the index of the playing track. onReset creates the paged and the observed data sources
 * once. subscribeToTransition maps the observed list on the computation scheduler and delivers a
 * Triple to BookmarkItemsConsumer on the main thread. initialize registers the menus and helpers
 * the view needs, and CurrentTrackEvent posts keep the highlighted position in step with playback.
 */
package app.gallery

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.device.DeviceInfo
import app.event.CurrentTrackEvent
import app.media3.MediaActions as CommonExtensions
import io.reactivex.rxjava3.schedulers.Schedulers
import sections.SectionIndexer
import app.grid.GridRefresher
import app.helpers.ObservableUtils as RxSubscriptions
import app.helpers.SongFieldMapper
import mainthread.MainSchedulers
import app.media.FullTrack
import app.menu2.MainMenuController
import app.menu2.MenuHost
import app.menu4.LocalFileContextMenu
import app.menu4.SelectionActionMode
import metadata.MetadataMenuHandler
import app.nav.screens.MetadataSelectPage
import app.nav.screens.SearchAltPage
import app.player3.ContextProvider
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.query.TrackColumn
import contextmenu.ContextMenuBehavior as SearchMenu
import app.selection.PathLoader
import app.selection.SelectionOwner
import app.sort.SortMenuCallback
import app.query.SortOrders as SortFields
import app.text.TagFormatter
import app.ui.base.PresenterViewModel
import app.ui.menu2.ActionHandler
import app.ui.menu2.BookmarkMenuHandler
import app.ui.presenter.ListPresenter
import app.util.AppUtils
import app.viewmodel.BaseAdViewModel
import app.widgets.ListItem
import app.widgets.WidgetTextFormats as ListItemUtil
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import query.QueryBuilder
import query.QueryParams

class BookmarkPresenter(context: Context, bundle: Bundle?) : ListPresenter<FullTrack, BookmarkListState>(context), SelectionOwner {

    /**
     * The menu callbacks and helpers registered in initialize receive this same state object.
     */
    val state = BookmarkListState(this)

    override fun getViewModel(): BookmarkListState = state

    val layoutId: Int = R.layout.recyclerview

    init {
        val isDeferredRefresh = bundle?.getBoolean("hasChildFragment")

        // Bundle.getBoolean returns false for a missing key. So changed is true for any bundle
        // that lacks hasChildFragment or holds false, and a null bundle or a true flag leaves it
        // false.
        state.changed = bundle != null && isDeferredRefresh == false
    }

    /**
     * Both formats come from one spec and differ only in the second configure argument, false for
     * the first and true for the second.
     */
    override fun createMetadataModels(metadataSpec: String): List<ListItem> {
        val textFormatNormal = ListItem(8)
        textFormatNormal.configure(metadataSpec, false)
        val textFormatTwin = ListItem(8)
        textFormatTwin.configure(metadataSpec, true)

        return listOf(textFormatNormal, textFormatTwin)
    }

    /**
     * Returns null when the view does not implement PathLoader.
     */
    override fun getDelegate(): PathLoader? = (view as? PathLoader)

    override fun onReset() {
        val db = GMDatabase.getInstance(context)
        val daoAccess = db.getTrackDao()

        val state = state
        // Each source is built only while it is null, so repeated resets keep the existing flows
        // instead of querying again.
        if (state.dataFlow == null) {
            val sortMode = state.sortState.sortMode.value
            val sortDesc = state.sortState.sortDescending.value
            AppUtils.logDebug(this, "Refreshing bookmark list. sort: $sortMode desc: $sortDesc")
            // Both queries sort by the chosen fields plus ID and select ID and URI from bookmarks.
            // The paged query takes its fields from buildSorts, and the observed query takes them
            // from the sort mode's field list.
            val type = QueryBuilder.buildQuery(QueryBuilder.withSortColumn(buildQuery(false), TrackColumn.ID),
                    "bookmarks", listOf(TrackColumn.ID, TrackColumn.URI), null)
            configureViewModel(this, daoAccess.pagedTracksWithBookmarks(type))
        }
        if (state.itemsFlow == null) {
            state.itemsFlow = daoAccess.observeTracksWithBookmarks(
                    QueryBuilder.buildQuery(QueryBuilder.withSortColumn(buildQuery(true), TrackColumn.ID),
                            "bookmarks", listOf(TrackColumn.ID, TrackColumn.URI), null)).toObservable()
        }
    }

    override fun subscribeToTransition(owner: LifecycleOwner) {
        super.subscribeToTransition(owner)

        val state = state

        state.itemsFlow?.let { itemsData ->
            val observable = itemsData
                    .subscribeOn(Schedulers.computation())
                    .hide()
                    .map { items ->
                        val list = items as List<FullTrack>

                        val sortMode = state.sortState.sortMode.value
                        val fastScrollSectionFetcher = SongFieldMapper(list, sortMode)
                        // Per-field counts for the current sort mode are used to build the
                        // SectionIndexer.
                        val sortedMetadata = fastScrollSectionFetcher.eachCount()
                        val sectionIndexer = SectionIndexer(sortedMetadata)
                        val currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
                        val track = currentTrackEvent?.currentTrack
                        // Stays -1 when there is no sticky CurrentTrackEvent or the playing track
                        // is not in this list. Otherwise it is the first index whose id matches;
                        // for example, the playing track in the third row gives 2.
                        var current = -1

                        track?.let { currentTrack ->
                            for ((index, filteredTrack) in list.withIndex()) {
                                if (filteredTrack.id == currentTrack.id) {
                                    current = index

                                    break
                                }
                            }
                        }

                        Triple(list, sectionIndexer, current)
                    }
            val scheduler = MainSchedulers.mainThread()
            val disposable = RxSubscriptions.subscribeObserver(observable.observeOn(scheduler),
                    BookmarkItemsConsumer(11, state, this))

            state.subscriptions.add(disposable)
        }
    }

    fun buildQuery(sortMode: Boolean): QueryParams {
        val bookmarkState = state

        val selectFields = if (sortMode) {
            // A null field list for the sort mode falls back to an empty list.
            SortFields.sortFields(bookmarkState.sortState.sortMode.value) ?: emptyList()
        } else {
            bookmarkState.buildSorts()
        }

        val sortOrder = SortFields.create(
                bookmarkState.sortState.sortMode.value,
                4,
                bookmarkState.sortState.sortDescending.value)

        return QueryParams(selectFields = selectFields, orderBy = sortOrder)
    }

    override fun prepareLoad() {
        val state = state

        // The stored model key is looked up together with the orientation. Without it, the two
        // default now-playing formats are used.
        val hasModel = CommonExtensions.hasPreference("bookmarkListState_metadataModel", isLandscape())

        if (hasModel) {
            val pref = state.currentMetadataModel
            val nameSource = pref.value as String
            createMetadataModels(nameSource)
        } else {
            listOf<ListItem>(
                    ListItemUtil.getNowPlayingTextFormat(8, false),
                    ListItemUtil.getNowPlayingTextFormat(8, true))
        }.let(::showMetadata)
    }

    override fun showMetadata(metadata: List<ListItem>) {
        // Every mode in LAYOUT_MODES_A receives the same list.
        for (i in ViewModeTables.LAYOUT_MODES_A) {
            state.groups.put(i, metadata)
        }
    }

    /**
     * In EventBus BACKGROUND mode the event is delivered off the main thread, on the posting
     * thread when that is already a background thread. Nothing happens until items have loaded.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CurrentTrackEvent) {
        val items = state.items

        items?.let {
            SelectionOwner.ListPositionHelper.notifyIndexOfId(this, it, event.currentTrack, 0)
        }
    }

    override fun onPageChanged(owner: LifecycleOwner) {
        // The state is cleared first and the items flow is then subscribed again for the new
        // owner.
        clearState()
        subscribeToTransition(owner)

    }

    override val layoutResId: Int get() = layoutId

    override fun initialize() {
        super.initialize()

        val listView = view

        // Registration needs a view, so a presenter without one registers nothing.
        listView?.let {
            // The alternate search menu is registered only when init set changed.
            if (state.changed) {
                MainMenuController(SearchAltPage()).also {
                    registerItem(MenuHost::class, it)
                }
            }

            registerItem(MenuHost::class,
                    ViewModeMenuCallback(
                            R.menu.menu_view_mode, state))
            registerItem(MenuHost::class,
                    SortMenuCallback(
                            R.menu.menu_gm_sort_track_list, state))
            // The metadata selection page is keyed by the same preference name that prepareLoad
            // checks.
            registerItem(MenuHost::class,
                    MetadataMenuHandler(
                            MetadataSelectPage(
                                    "bookmarkListState_metadataModel",
                                    15,
                                    R.string.bookmark_metadata_category_title,
                                    "bookmarkListState_metadataCategoryIndex",
                                    TagFormatter.missingTokens(setOf("%ar%", "%aa%", "%al%", "%ayr%", "%yr%", "%ge%",
                                            "%dn%", "%pc%", "%skp%", "%ra%", "%tr%", "%tn%", "%fn%", "%fp%", "%ext%",
                                            "%fo%", "%du%", "%lp%", "%cp%")).toTypedArray(),
                                    "/gmmp/custom_bookmark_metadata.json")))
            registerItem(BaseAdViewModel::class,
                    GridRefresher(
                            context, it, state))
            // The view must implement ContextProvider here, as BookmarkListFragment does, or the
            // cast throws.
            registerItem(ActionHandler::class, BookmarkMenuHandler(it as ContextProvider))
            registerItem(SearchMenu::class, SearchMenu(context, R.menu.menu_gm_context_bookmark))
            registerItem(SelectionActionMode::class, LocalFileContextMenu(R.menu.menu_gm_action_bookmark, context, it))
            registerItem(BaseAdViewModel::class, BackstackStore(state))
        }
    }

    /**
     * The fragment uses this view model type to keep one presenter across view recreation.
     */
    class BookmarkViewModelKey : PresenterViewModel<BookmarkPresenter>()
}
