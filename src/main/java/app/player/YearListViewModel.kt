/*
 * Drives the year list. reloadData builds a grouped years query into the state, and bindLifecycle
 * maps its rows into single years, decades or ranges and delivers them on the main thread through
 * CallbackHandler kind 0. onStart rebinds whenever the grouping or metadata preference changes.
 * initialize registers the menu, filter, search, click and backstack behaviors once a view exists.
 * The metadata line format comes from the stored model or falls back to a left-aligned %yr% line.
 */
package app.player


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import io.reactivex.rxjava3.schedulers.Schedulers
import app.menu4.SelectionActionMode as ClickBehavior
import app.menu4.TrackSelectionMenu as YearClickBehavior
import app.util5.AppUtils as BundleUtils
import app.ui.menu2.ActionHandler as FilterBehavior
import app.filter.LibraryFilterBehavior
import app.grid.GridRefresher as ContextMenuBehavior
import app.viewmodel.BaseAdViewModel as ObservableUtils
import app.helpers.LiveDataFlows as RxPrefs
import app.helpers.ObservableUtils as RxUtils
import app.list.BaseEventPresenter
import app.list.SectionView as ListView
import app.media.DecadeFilter as DecadeYear
import app.media.SingleYearFilter as SingleYear
import app.media.YearRangeFilter as YearRange
import app.media.BaseFilter as YearRangeFilter
import app.media.YearRow
import app.menu2.MenuHost as MenuBehavior
import app.widgets.ListItem as MetadataLine
import metadata.MetadataMenuHandler as MetadataMenuBehavior
import app.nav.screens.MetadataSelectPage as MetadataModelSettings
import app.preferences.ViewModeMenuCallback as ViewModeMenuBehavior
import app.preferences.ViewModeTables
import app.ui.base.PresenterViewModel
import query.EmptyProjection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import app.query.TrackColumn
import contextmenu.ContextMenuBehavior as SearchMenuBehavior
import sections.SectionIndexer as SectionIndex
import app.sections.YearSections
import app.callbacks2.AppSettings
import app.media3.MediaActions.Companion as PreferenceUtils
import app.sort.SortMenuCallback as SortMenuBehavior
import app.text.TagFormatter as MetadataTags
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class YearListViewModel(context: Context, bundle: Bundle) : BaseEventPresenter<YearRangeFilter, YearListState>(context) {

    override val viewModel: YearListState = YearListState(this)

    private var yearsDisposable: Disposable? = null

    init {
        // filterType stays null when the bundle has none, and initialize then throws at its !!
        // checks.
        viewModel.filterType = BundleUtils.readFilter(bundle, "filter_type")
    }

    override val layoutResId: Int = R.layout.main_grid_view

    override fun reloadData() {
        val rx = GMDatabase.getInstance(context).yearDao()
        val state = viewModel
        // The query is built only while no items are loaded; when items are present, the existing
        // flow is kept.
        if (state.items == null) {
            var orderBy: List<QueryOrderBy> = emptyList()
            val fields = state.flatten()
            val sortPreference = state.sortPreference
            val sortMode = sortPreference.sortMode.value
            val descending = sortPreference.isDescending.value
            // Sort mode 2 orders by YEAR in the chosen direction, and any other mode sends no
            // ordering. Grouping by YEAR always applies, so each year comes back once.
            val values = if (sortMode == 2) listOf(TrackColumn.YEAR) else null
            if (values != null) {
                orderBy = values.map { value -> QueryOrderBy(value, descending) }
            }
            val groupBy = QueryGroupBy(listOf(TrackColumn.YEAR))
            state.yearsFlow = rx.getYears(QueryParams(fields, EmptyProjection(), orderBy, groupBy))
        }
    }

    override fun initialize() {
        super.initialize()
        val view = this.view
        // Behaviors are only registered while a view is attached, and several of them share the
        // MenuBehavior key.
        if (view != null) {
            val state = viewModel
            addBehavior(MenuBehavior::class, ViewModeMenuBehavior(R.menu.menu_view_mode, state))
            addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_year_list, state))
            addBehavior(MenuBehavior::class, YearGroupingMenuBehavior(state))
            val tags = MetadataTags.missingTokens(setOf("%yr%")).toTypedArray()
            val metadataSettings = MetadataModelSettings("yearListState_metadataModel", 15, R.raw.metadata_select_year,
                    "yearListState_metadataCategoryIndex", tags, "/gmmp/custom_yearlist_metadata.json")
            addBehavior(MenuBehavior::class, MetadataMenuBehavior(metadataSettings))
            addBehavior(ObservableUtils::class, ContextMenuBehavior(context, view, state))
            // Both the filter behavior and the click behavior need filterType to be non-null here.
            addBehavior(FilterBehavior::class, LibraryFilterBehavior(state.filterType!!))
            addBehavior(SearchMenuBehavior::class, SearchMenuBehavior(context, R.menu.menu_year_list_search))
            addBehavior(ClickBehavior::class, YearClickBehavior(context, view, state.filterType!!))
            addBehavior(ObservableUtils::class, BackstackStore(state))
            applyAction(view)
        }
    }

    override fun bindLifecycle(owner: LifecycleOwner) {
        val state = viewModel
        val current = state.items
        // Subscribes only while nothing is loaded, so a bind after items arrived does nothing;
        // onStart clears items first to force a rebuild.
        if (current == null || current.isEmpty()) {
            val yearsFlow = state.yearsFlow
            if (yearsFlow != null) {
                val years = yearsFlow.subscribeOn(Schedulers.io()).distinctUntilChanged().map { rows: List<YearRow> ->
                    // 1 lists single years, 10 lists decades, any other size lists year ranges
                    val grouping = viewModel.lazyPreference.value
                    // Example with grouping 5 and rows 1993, 1997, 2001: the group numbers 398,
                    // 399 and 400 become ranges [1990, 1994], [1995, 1999] and [2000, 2004]. With
                    // grouping 10, 1993 gives group 199 and DecadeYear(1990). distinct keeps one
                    // filter per group, in the order rows first produce it.
                    val items: List<YearRangeFilter> = if (grouping == 1) {
                        rows.map { row -> SingleYear(row.year) }
                    } else {
                        rows.map { row -> row.year / grouping }.distinct().map { group ->
                            if (grouping == 10) {
                                DecadeYear(group * grouping)
                            } else {
                                val start = group * grouping
                                val range = listOf(start, start + grouping - 1)
                                val yearRange = YearRange()
                                yearRange.years = range
                                yearRange
                            }
                        }
                    }
                    // The section index is built from the same item list, so the headers line up
                    // with the rows the view shows.
                    val sections = SectionIndex(YearSections(items).toMap())
                    Pair(items, sections)
                }
                // Hold results back until the screen transition has finished
                val delayed = if (AppSettings.getPreferences().getBoolean("uiSettings_transitionAnimations", true)) {
                    years.delay(275L, TimeUnit.MILLISECONDS)
                } else {
                    years
                }
                // Disposing the previous subscription first keeps an older grouping from
                // overwriting the new list; the new subscription is also added to state.lock.
                yearsDisposable?.dispose()
                // CallbackHandler kind 0 receives each Pair, stores it in the state and pushes it
                // to the view if one exists.
                val disposable = RxUtils.subscribeCached(delayed.observeOn(AndroidSchedulers.mainThread()), CallbackHandler(0, state, this))
                yearsDisposable = disposable
                state.lock.add(disposable)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        val scope = AndroidLifecycleScopeProvider.from(owner.lifecycle)
        // The stored metadata model (one picked while the page was stopped, then every change)
        // rebuilds the metadata lines before the base start hands them to the view.
        RxUtils.subscribeWith(RxPrefs.bindToScope(viewModel.currentMetadataModel, scope)) {
            applyMetadataSelection()
        }
        super.onStart(owner)
        // A grouping change clears items so bindLifecycle passes its guard and remaps the existing
        // yearsFlow. reloadData is not called, so the query itself stays unchanged.
        RxUtils.subscribeWith(RxPrefs.bindToScope(viewModel.lazyPreference, scope)) {
            viewModel.items = null
            bindLifecycle(owner)
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        // The metadata lines are set before the base observers run.
        applyMetadataSelection()
        super.bindObservers(owner)
    }

    class Factory : PresenterViewModel<YearListViewModel>()

    /**
     * Every view mode gets the same list instance.
     */
    fun applyMetadataToAll(metadataItems: List<MetadataLine>) {
        for (mode in ViewModeTables.allModes) {
            viewModel.sectionItems[mode] = metadataItems
        }
    }

    fun applyMetadataSelection() {
        val playlistName: MetadataLine
        // The check is per orientation. Without a stored model for the current one, a default
        // left-aligned sans-serif line showing %yr% is used; otherwise the stored model string is
        // parsed.
        if (!PreferenceUtils.hasPreference("yearListState_metadataModel", isLandscape())) {
            playlistName = MetadataLine(0)
            playlistName.setFormat("<align=left><typeface=sans-serif><size=16>%yr%")
        } else {
            playlistName = MetadataLine(0)
            playlistName.parse(viewModel.currentMetadataModel.value, false)
        }
        applyMetadataToAll(listOf(playlistName))
    }

}
