/*
 * Presents a list of years, decades or year ranges taken from the metadata database, keeping its
 * data in a YearListState that the registered behaviors share. reloadData builds a query into
 * state.source, but only while state.items is null. loadData turns that source into list items
 * plus a section index on an IO thread, then hands them to the view on the main thread. Group size
 * changes and metadata model changes clear state.items and then call reloadData and loadData in
 * that order, because neither step does anything while items are still set.
 */
package prirelor.gmmp.ui.year.list

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import pd.FilterMetadataKey
import pd.MenuBehavior
import columns.MetadataColumn
import contextaction.ContextMenuKey
import contextaction.MetadataContextBehavior
import contextmenu.ContextMenuBehavior
import filter.FilterMetadataBehavior
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.simple.SimpleMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import helpers.getMetadataFilter
import helpers.isKeySet
import app.logging.logInfo as logUpdate
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import items.DecadeItem
import items.YearItem
import items.YearRangeItem
import lines.MetadataLinesModel
import metadata.MetadataConfig
import metadataselect.MetadataSelectBehavior
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import query.ArtistSortItem
import query.Query
import query.QueryOptions
import query.QueryTransformer
import rx.ItemGrouping
import rx.bindTo
import rx.subscribeBy
import rx.subscribeChanges
import sections.SectionIndex
import prefs.SettingsStore
import sort.SortMenuBehavior
import tags.MetadataCategories
import viewmode.ViewModeBehavior
import viewmode.ViewModes
import yearlist.YearListBehavior
import yearlist.YearListState
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.Disposable

class YearListPresenter(context: Context, bundle: Bundle)
    : SimpleMetadataListPresenter(context) {

    /**
     * Passed, whole or as its metadataFilter, to the view-mode, sort, year-list, recycler, filter,
     * context and transition behaviors, so they all read and write the same values.
     */
    val state = YearListState(this)

    override val model
        get() = state

    init {
        // Read from the bundle under the filter_type key at construction, before onViewReady hands
        // it to the filter and context behaviors.
        state.metadataFilter = getMetadataFilter(bundle, "filter_type")
    }

    override fun reloadData() {
        val database = GMDatabase.getInstance(context.applicationContext)
        val queryResults = database.metadataDao()

        // The query is rebuilt only after items were cleared, so callers set state.items to null
        // first to get a new source.
        if (state.items == null) {

            val sortSettingsManual = listOf<ArtistSortItem>()

            val sortFields = state.sortableFields()

            val sortField = state.sortSettings.sortField.value
            val sortAscending = state.sortSettings.sortAscending.value

            // Only sort field 2 maps to a year sort: field 2 with ascending true gives one
            // ArtistSortItem(YEAR, true), and any other field falls back to the empty manual list.
            val sortSettings = when (sortField) {
                2 -> listOf(MetadataColumn.YEAR)
                else -> null
            }?.map { field ->
                ArtistSortItem(field, sortAscending)
            } ?: sortSettingsManual

            // Only the YEAR column is requested, since the items below are built from
            // trackDetails.year alone.
            val queryValues = listOf(MetadataColumn.YEAR)
            val queryOptions = QueryOptions(queryValues)

            state.source = queryResults.query(Query(
                    sortFields,
                    QueryTransformer(),
                    sortSettings,
                    queryOptions))
        }
    }

    private var loadDisposable: Disposable? = null

    override fun loadData(lifecycleOwner: LifecycleOwner) {

        // Runs when items are null or empty; a non-empty list is left as it is.
        if (state.items == null || state.items?.isEmpty() != false) {

            state.source?.let {

                // Dropping the previous subscription keeps an older load from writing its results
                // to the view after a newer load.
                loadDisposable?.dispose()
                val disposable = it.subscribeOn(Schedulers.io())
                        .onBackpressureLatest()
                        .map { trackDetailsList ->

                            val groupSize = state.groupSize.value

                            // groupSize is read on each emission, so every source update uses the
                            // current value. With size 1, each element becomes its own YearItem in
                            // source order.
                            val listItems = when (groupSize) {

                                1 -> {
                                    trackDetailsList.map { trackDetails ->
                                        YearItem(trackDetails.year)
                                    }
                                }
                                else -> {
                                    // Integer division puts years into buckets, and distinct keeps
                                    // one item per bucket: with size 5, both 1987 and 1989 give
                                    // bucket 397.
                                    trackDetailsList
                                            .map { trackDetails ->
                                                trackDetails.year / groupSize
                                            }
                                            .distinct()
                                            .map { yearItem ->
                                                when (groupSize) {
                                                    // Size 10 gives the start of the decade: 1987 / 10 =
                                                    // 198, and 198 * 10 = 1980.
                                                    10 -> DecadeItem(yearItem * groupSize)
                                                    else -> {
                                                        // Any other size gives the first and last year of
                                                        // the bucket: size 5 and bucket 397 give 1985 and
                                                        // 1989.
                                                        val listOfInts = listOf(
                                                                yearItem * groupSize,
                                                                yearItem * groupSize + groupSize - 1
                                                        )
                                                        YearRangeItem(listOfInts)
                                                    }
                                                }
                                            }
                                }
                            }

                            // The per-group counts of the built items become the section index
                            // that travels with them.
                            val sections = ItemGrouping(listItems).eachCount()

                            listItems to SectionIndex(sections)
                        }
                        .let { onlyOnce ->
                            // Hold the results back until the transition animation has run
                            if (SettingsStore.settings.getBoolean("uiSettings_transitionAnimations", true)) {
                                onlyOnce.delay(275L, TimeUnit.MILLISECONDS)
                            } else onlyOnce
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy { (listItems, sections) ->

                            state.items = listItems
                            // State is updated even when view is null, so the result is kept
                            // without a view.
                            state.sections = sections

                            view?.run {
                                setItems(listItems)
                                update(state.sections)
                            }
                        }

                // Kept both in state.disposables and in loadDisposable, so it can be dropped along
                // with the state's set or by the next load.
                state.disposables.add(disposable)
                loadDisposable = disposable
            }
        }
    }

    fun setMetadataLines(metadataLinesList: List<MetadataLinesModel>) {
        // The same list is stored under every view mode, so switching view modes shows the same
        // lines.
        for (key in ViewModes.all) {
            state.linesByCategory.set(key, metadataLinesList)
        }
    }

    fun initMetadataLines() {

        // When the saved model key is absent, a single left-aligned line with the %yr% tag is
        // used. Otherwise the lines are rebuilt from the stored model string.
        if (!isKeySet("yearListState_metadataModel", savedState)) {
            with(MetadataLinesModel(0)) {
                add("<align=left><typeface=sans-serif><size=16>%yr%")
                setMetadataLines(listOf(this))
            }
        } else {
            with(MetadataLinesModel(0)) {
                update(state.metadataModel.value, onlyIncludeAvailableMetadata = false)
                setMetadataLines(listOf(this))
            }
        }
    }

    override val layoutId = R.layout.frag_year_list

    override fun onViewReady() {

        view?.let {

            addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode, state))

            addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_year_list, state))

            addBehavior(MenuBehavior::class, YearListBehavior(state))

            // Uses the same yearListState_metadataModel key that initMetadataLines looks for in
            // savedState.
            addBehavior(MenuBehavior::class, MetadataSelectBehavior(
                    MetadataConfig(
                            "yearListState_metadataModel",
                            15,
                            R.raw.metadata_select_year,
                            "yearListState_metadataCategoryIndex",
                            MetadataCategories.availableTags(setOf("%yr%")).toTypedArray(),
                            "/gmmp/custom_yearlist_metadata.json"
                    )
            ))

            // Recycler View Behavior
            addBehavior(
                    LifecycleBehavior::class,
                    RecyclerBehavior(context, it, state)
            )

            addBehavior(FilterMetadataKey::class, FilterMetadataBehavior(state.metadataFilter))

            // Contextual Menu Behavior
            addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_gm_context_year))

            addBehavior(ContextMenuKey::class, MetadataContextBehavior(
                    context,
                    it,
                    state.metadataFilter,
                    1)
            )

            // Recycler transition behavior
            addBehavior(LifecycleBehavior::class, TransitionBehavior(state))
        }
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // Loads the list first, then watches the metadata model setting.
        loadData(lifecycleOwner)

        // Rebuild the list whenever the metadata model setting changes
        androidx.activity.e_2.l(lifecycleOwner, state.metadataModel).subscribeChanges { value: String ->

            val metadataModel = value
                    .takeIf { it.isNotBlank() }
                    ?.let {
                        // A blank setting gives null, which leads to the reset branch below.
                        MetadataLinesModel(0).apply {
                            update(it, onlyIncludeAvailableMetadata = false)
                        }
                    }

            if (metadataModel != null) {
                // linesChanged records that a custom model was applied, so a later blank value
                // knows it must restore the defaults.
                state.linesChanged = true
                // Compared with the first lines model of the current view mode; if they are equal,
                // the rebuild is skipped.
                if (metadataModel != state.linesByCategory[state.viewModeSettings.viewMode.value]?.getOrNull(0)) {

                    logUpdate("Updating metadata lines model")
                    setMetadataLines(listOf(metadataModel))
                    publishCurrentList()
                    // items must be null before reloadData, which only rebuilds the query in that
                    // case, and then loadData subscribes again.
                    state.items = null
                    reloadData()
                    loadData(lifecycleOwner)
                }
            } else if (state.linesChanged) {

                // Runs once per switch back to blank: a second blank value finds linesChanged
                // false and does nothing.
                state.linesChanged = false
                logUpdate("Resetting metadata lines model")

                initMetadataLines()
                publishCurrentList()
                state.items = null
                reloadData()
                loadData(lifecycleOwner)
            }
        }
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        // Default or saved lines are set before the base onCreate runs.
        initMetadataLines()
        super.onCreate(lifecycleOwner)
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        super.onStart(lifecycleOwner)

        val lifecycleProvider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

        // Each group size change clears items and rebuilds the query and the list; the
        // subscription is scoped to the lifecycle through the AutoDispose provider.
        state.groupSize.bindTo(lifecycleProvider).subscribeChanges { _: Int ->
            state.items = null
            reloadData()
            loadData(lifecycleOwner)
        }
    }

    class Factory : PresenterFactoryBase<YearListPresenter>()
}
