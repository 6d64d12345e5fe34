/*
 * Presents the composer list by picking a filtered or plain model from the bundle's filter, then
 * building database queries from the model's sort settings to feed a paged list and a cached full
 * list. clearCache fills each source only while it is missing. subscribeToDataSource groups the
 * cached list into sections by the sort field and submits them to the view. onViewReady registers
 * the menu, recycler, filter, context-menu and transition behaviors, and onAttach drops the cached
 * list under an active filter before the base attach runs.
 */
package prirelor.gmmp.ui.composer.list

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import pd.FilterMetadataKey
import pd.MenuBehavior
import composerfilter.FilteredComposerListModel
import composermodel.ComposerListModel
import contextmenu.ContextMenuBehavior
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import fields.MetadataField
import filter.ArtistFilter
import filterable.FilterableModel
import filtering.MetadataFilterBehavior
import filtermenu.ContextMenuKey
import filtermenu.FilterMenuBehavior
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import helpers.ComposerGrouping
import helpers.subscribeOnNext
import items.ComposerItem
import lines.MetadataLinesModel
import listing.ListModel
import listing.ListView
import metadataconfig.MetadataConfig
import metadataselect.MetadataSelectBehavior
import playback.ShuffleChangeEvent
import query.Query
import query.Selection
import query.SortItem
import query.build
import querysort.partitionByMode
import settings.UiSettings
import sections.SectionsResult
import sortkeys.SortHelper
import sorting.SortMenuBehavior
import tags.MetadataCategories
import util.composerGroupingFunction
import util.getFilter
import util.hasState
import app.logging.logDebug as logRefresh
import viewmode.DragUtils
import viewmode.ViewModeBehavior

class ComposerListPresenter(context: Context, bundle: Bundle?) :
    BaseMetadataListPresenter(context) {

    /**
     * Chosen once at construction: a filter that casts to ArtistFilter yields the filtered model,
     * while a missing or other filter yields the plain model.
     */
    val model: ComposerListModel =
        (bundle.getFilter("filter_type") as? ArtistFilter)?.let {
            FilteredComposerListModel(it, this)
        } ?: ComposerListModel(this)

    @LayoutRes
    override val layoutId: Int = (R.layout.frag_composer_list)

    override val viewModel: ListModel<ComposerItem>
        get() = model

    init {
        // The bundle filter is stored whatever its type, so a non-artist filter still reaches
        // metadataFilter, which the filter behaviors in onViewReady read.
        model.metadataFilter = bundle.getFilter("filter_type")
    }

    /**
     * Each source is built only while its field is null, so repeated calls query nothing until
     * something clears them.
     */
    override fun clearCache() {

        val database = GMDatabase.getInstance(context.applicationContext)

        val composerDao = database.composerDao()

        model.let {
            if (it.dataSource == null) {
                val sort = it.sortSettings().sortField.value
                val desc = it.sortSettings().sortDescending.value

                logRefresh("Refreshing Composer list. sort: $sort desc: $desc")

                val query = buildQuery(false)

                setupPagedList(composerDao.pagedQuery(query.build("composers", listOf(
                    MetadataField.ID), null)))
            }

            if (model.cachedModel == null) {

                // true makes buildQuery use grouping and sort-field columns, the shape that
                // subscribeToDataSource later splits into sections.
                val query = buildQuery(true)

                it.cachedModel = composerDao.listQuery(query.build("composers", listOf(
                    MetadataField.ID), null))
            }
        }
    }

    /**
     * Every id in DragUtils.ids gets the same list instance, so all of those cache entries share
     * one list.
     */
    override fun setLines(lines: List<Any?>) {
        DragUtils.ids.forEach {
            model.cache[it] = lines
        }
    }

    /**
     * Saved state under the metadata key means the model's stored lines are parsed; without it,
     * one default left-aligned sans-serif size-16 line with the %cp% tag is used.
     */
    override fun resetLines() {
        if (hasState("composerListState_metadataModel", settings)) {
            setLines(parseMetadataLines(model.lines.value))
        } else {
            setLines(listOf(MetadataLinesModel(0).apply { add("<align=left><typeface=sans-serif><size=16>%cp%") }))
        }
    }

    /**
     * Runs only when a cached list exists; the sort field is read inside the mapping, so each
     * emitted list is grouped by the field current at that moment, and the sections are stored on
     * the model before the view gets them.
     */
    override fun subscribeToDataSource(lifecycleOwner: LifecycleOwner) {
        super.subscribeToDataSource(lifecycleOwner)
        val listModel = model
        listModel.cachedModel?.let { cached ->
            val sectioned = sf.n_2(
                sf.f_2(cached.r(UiSettings.scheduler)),
                nf.h_2 { composers: List<ComposerItem> ->
                    val sort = model.sortSettings().sortField.value
                    val groups = composerGroupingFunction(ComposerGrouping(composers, sort))
                    SectionsResult(groups)
                })
            val disposable = subscribeOnNext(sectioned.n(jf.b_2.a())) { sections: SectionsResult ->
                listModel.sections = sections
                (view as ListView<ComposerItem>?)?.submit(sections)
            }
            listModel.disposables.a(disposable)
        }
    }

    /**
     * Sort field 27 or 28 becomes one SortItem keyed by sort mode and direction, and any other
     * field gives no sorts. For example, field 28 descending with useCache false gives
     * model.items() as columns and one descending DATE_ADDED sort.
     */
    fun buildQuery(useCache: Boolean): Query {
        val sortMode = model.sortSettings().sortOrder.value
        val sortSettings = model.sortSettings()
        val sortField = sortSettings.sortField.value
        val sortDesc = sortSettings.sortDescending.value

        // 27 sorts by composer, 28 by date added
        val sortFields = when (sortField) {
            27 -> listOf(MetadataField.COMPOSER)
            28 -> listOf(MetadataField.DATE_ADDED)
            else -> null
        }

        var cacheSorts = sortFields?.map { SortItem(SortHelper.sortKey(sortMode, it), sortDesc) }
            ?: emptyList()

        val columns = if (useCache) {
            // Only the sorts that partitionByMode leaves over stay in the query's sort list; the
            // split-off part becomes leading columns.
            val (groupColumns, remainingSorts) = partitionByMode(sortMode, cacheSorts)
            cacheSorts = remainingSorts
            val runtimeId = when (model.sortSettings().sortField.value) {
                27 -> listOf(MetadataField.COMPOSER)
                28 -> listOf(MetadataField.DATE_ADDED)
                else -> null
            }
            // Grouping columns come first, followed by the sort field's column for fields 27 and
            // 28.
            groupColumns + (runtimeId ?: emptyList())
        } else {
            model.items()
        }

        (model as? FilterableModel<ComposerItem>)
            ?.buildQuery(columns, Selection(), cacheSorts, null)
            ?.let { return it }

        // Reached when the model is not a FilterableModel or its buildQuery returns null.
        return Query(columns, Selection(), cacheSorts)
    }

    override fun onViewReady() {
        (view as ListView<ComposerItem>?)?.run {
            addBehavior(MenuBehavior::class, ViewModeBehavior(
                R.menu.menu_gm_shared_view_mode, model))
            addBehavior(MenuBehavior::class, SortMenuBehavior(
                R.menu.menu_gm_sort_composer_list, model))
            addBehavior(
                MenuBehavior::class,
                MetadataSelectBehavior(
                    MetadataConfig(
                        "composerListState_metadataModel",
                        15,
                        R.raw.metadata_select_composer,
                        "composerListState_metadataCategoryIndex",
                        MetadataCategories.expandTags(setOf("%cp%")).toTypedArray(),
                        "/gmmp/custom_composerlist_metadata.json")
                )
            )
            addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, this, model))
            addBehavior(FilterMetadataKey::class, MetadataFilterBehavior(model.metadataFilter))

            addBehavior(ContextMenuBehavior::class,
                ContextMenuBehavior(context, R.menu.menu_gm_context_library,
                    referenceMenu = this@ComposerListPresenter::filterMenu))
            addBehavior(ContextMenuKey::class,
                FilterMenuBehavior(context, this, model.metadataFilter, 0))
            addBehavior(LifecycleBehavior::class, TransitionBehavior(
                listModel = model))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // findItem may return null, so a menu lacking the enqueue-shuffled entry is left
        // unchanged.
        if (ShuffleChangeEvent.shuffleMode() == 0) {
            menu.findItem(R.id.menuContextEnqueueShuffled)?.isVisible = false
        }
    }

    /**
     * The cached model is reset before super.onAttach runs, and only when filter state exists and
     * is active; otherwise the cache is kept.
     */
    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        (model as? FilterableModel<ComposerItem>)?.run {
            filterState()?.let {
                if (it.isActive) {
                    resetCachedModel()
                }
            }
        }
        super.onAttach(lifecycleOwner)
    }

    class PresenterFactory : PresenterFactoryBase<ComposerListPresenter>()
}
