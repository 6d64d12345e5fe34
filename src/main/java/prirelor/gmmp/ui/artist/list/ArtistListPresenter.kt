/*
 * Drives the artist list screen by building a MetadataQuery from the model's sort state and
 * filters. clearCache runs that query two ways: ungrouped to load a paged list, and grouped to get
 * an observable artist stream. subscribeToDataSource consumes the stream, turning each emitted
 * artist list into Sections keyed by the current sort field, and stores them in the model and the
 * view. onViewReady attaches the menu, recycler, transition, toolbar, context-menu and filter
 * behaviors, and resetLines fills per-view-mode metadata line formats from defaults or from stored
 * custom settings.
 */
package prirelor.gmmp.ui.artist.list

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import artistlist.ArtistListModel
import pd.MenuBehavior
import behavior.ToolbarBehavior
import column.ArtistColumn
import common.CommonUtils
import contextmenu.ContextMenuBehavior
import customquery.QueryCustomizer
import entity.Artist
import filter.SelectionFilter
import filterbar.FilterBehavior
import filterbar.MetadataFilterBehavior
import filteredartistlist.FilteredArtistListModel
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import line.MetadataLine
import list.BaseListView
import metadata.MetadataFields
import metadatamenu.MetadataMenuBehavior
import metadataselect.MetadataSelectConfig
import presenter.BasePresenterFactory
import query.MetadataQuery
import query.QueryBuilder
import query.SortOrder
import queue.QueueState
import quickfilter.QuickFilterMenuBehavior
import reactive.SectionBuilder
import reactive.Subscriptions
import section.Sections
import sort.SortMenuBehavior
import sql.ColumnUtils
import toolbar.FilterToolbarBehavior
import util.AppUtils
import viewmode.GridSizeMenuBehavior
import viewmode.ViewModeMenuBehavior
import viewmode.ViewModes
import io.reactivex.rxjava3.schedulers.Schedulers

class ArtistListPresenter(
    context: Context,
    bundle: Bundle
) : BaseMetadataListPresenter(context) {

    override val layoutId: Int = R.layout.frag_artist_list

    /**
     * A SelectionFilter under "filter_type" selects the filtered model, and anything else falls
     * back to the plain model. Either way, metadataFilter is then set from the same bundle key.
     */
    override val model: ArtistListModel = ((AppUtils.getMetadataFilter(bundle, "filter_type") as? SelectionFilter)?.let {
        FilteredArtistListModel(it, this)

    } ?: ArtistListModel(this)).apply {
        metadataFilter = AppUtils.getMetadataFilter(bundle, "filter_type")
    }

    override fun clearCache() {
        val database = GMDatabase.getInstance(context)
        val artistDao = database.artistDao()

        // Rebuilds the paged list only when none is loaded, so repeated calls do not reload. The
        // ungrouped query uses the model's own select columns.
        model.takeIf { it.pagedList == null }?.apply {
            val sortField = sortState().sortBy().value
            val sortOrder = sortState().descending().value

            AppUtils.log(this@ArtistListPresenter, "Refreshing artist list. sort: $sortField desc: $sortOrder")
            val queryArgs = buildQuery(false)

            artistDao.getArtistsPaged(QueryBuilder.build(queryArgs)).also {
                loadPagedList(it)
            }
        }

        // The grouped stream is likewise created only once, and it feeds the section headers in
        // subscribeToDataSource.
        model.takeIf { it.artistStream == null }?.apply {
            artistStream = buildQuery(true).let { artistDao.observeArtists(it) }
        }
    }

    override fun setLines(lines: List<MetadataLine>) {
        // Every mode in ViewModes.allModes shares the same list instance.
        ViewModes.allModes.forEach { model.metadataLines[it] = lines }
    }

    override fun resetLines() {
        // This is the settings key also written through the MetadataSelectConfig in onViewReady,
        // so a saved custom selection switches this method to the parse branch.
        if (!AppUtils.hasCustomMetadata("artistListState_metadataModel", settings)) {
            model.apply {
                val lineLevel0 = listOf(CommonUtils.defaultLine(false))
                val lineLevel1 = listOf(CommonUtils.defaultLine(true))
                val lineOne = listOf(MetadataLine(0).apply { setFormat("<color=white><align=left><typeface=sans-serif><size=16>%ar%") })
                val lineTwo = listOf(MetadataLine(0).apply { setFormat("<color=white><align=center><typeface=sans-serif><size=16>%ar%") })

                // The explicitly numbered modes are assigned after the standard ones, so any that
                // also appear in standardModes end up with the later formats.
                ViewModes.standardModes.forEach { metadataLines[it] = lineLevel0 }
                listOf(8, 9).forEach { metadataLines[it] = lineOne }
                listOf(16, 17).forEach { metadataLines[it] = lineTwo }
                listOf(12, 13).forEach { metadataLines[it] = lineLevel1 }
            }
        } else {
            setLines(parseMetadataLines(model.metadataModel().value as String))
        }
    }

    override fun subscribeToDataSource(owner: LifecycleOwner) {
        super.subscribeToDataSource(owner)

        // When clearCache has not yet created artistStream, no subscription is made and sections
        // stay unset.
        model.artistStream?.apply {
            val disposable = Subscriptions.subscribe(
                sf.n_2(sf.f_2(r(Schedulers.io()))) { artists: List<Artist> ->
                    SectionBuilder(artists, model.sortState().sortBy().value)
                        .let { AppUtils.toSectionMap(it) }
                        .let { Sections(it) }

                }.n(jf.b_2.a())
            ) { sections: Sections ->
                model.sections = sections
                (view as BaseListView<*>?)?.setSections(sections)
            }
            // Keeping the disposable in the model ties the subscription's release to the model's
            // other disposables.
            model.disposables.a(disposable)
        }
    }


    override fun onPreUpdate() {
        model.layoutState.apply {
            // View modes that always use a single column
            spanCount = if (model.viewModeState().viewMode().value !in listOf(
                    0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22
                )
            ) {

                model.viewModeState().columns().value
            } else 1
        }
    }

    fun buildQuery(grouped: Boolean): MetadataQuery {
        val sortGroup = model.sortState().grouping().value
        val sortState = model.sortState()
        val sortBy = sortState.sortBy().value
        val descending = sortState.descending().value

        // Only sortBy values 1 and 20 map to columns; any other value yields no sort orders at
        // all. Each column is resolved against the grouping setting and uses the descending flag
        // for direction.
        val sortColumns = when (sortBy) {
            1 -> listOf(ArtistColumn.ARTIST)
            20 -> listOf(ArtistColumn.DATE_ADDED)
            else -> null
        }
        var sortOrders = sortColumns?.map { SortOrder(ColumnUtils.resolveColumn(sortGroup, it), descending) } ?: emptyList()

        val columns = if (grouped) {
            // The pair's first part is put ahead of the selected columns and its second part
            // replaces sortOrders. For example, sortBy 1 grouped gives columns split.first plus
            // ARTIST.
            val split = CommonUtils.splitSortOrders(sortGroup, sortOrders)
            sortOrders = split.second
            val groupColumns = when (model.sortState().sortBy().value) {
                1 -> listOf(ArtistColumn.ARTIST)
                20 -> listOf(ArtistColumn.DATE_ADDED)
                else -> null
            }
            split.first + (groupColumns ?: emptyList())
        } else {
            model.selectColumns()
        }

        (model as? QueryCustomizer)?.customizeQuery(columns, model.filters(), sortOrders, null)?.let { return it }
        return MetadataQuery(columns, model.filters(), sortOrders)
    }

    fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // The shuffled-enqueue entry is hidden only when the queue is empty. Otherwise its
        // visibility is left as the menu defines it, and item is not consulted.
        if (QueueState.size() == 0) {
            menu.findItem(R.id.menuContextEnqueueShuffled)?.isVisible = false
        }
    }

    override fun onViewReady() {
        (super.view as BaseListView<Artist>?)?.also { modelView ->

            with(model) {
                addBehavior(MenuBehavior::class, ViewModeMenuBehavior(R.menu.menu_gm_shared_view_mode_grid, this))
                addBehavior(MenuBehavior::class, GridSizeMenuBehavior(this))
                addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_artist_list, this))

                // The quick filters are keyed 1 and 2, and each starts with an empty value set.
                addBehavior(
                    MenuBehavior::class,
                    QuickFilterMenuBehavior(
                        this,
                        linkedMapOf(
                            1 to AppUtils.primaryFilter().withValues(LinkedHashSet()),
                            2 to AppUtils.secondaryFilter().withValues(LinkedHashSet())
                        )
                    )
                )
                // The first key matches the one resetLines checks for custom metadata.
                addBehavior(
                    MenuBehavior::class,
                    MetadataMenuBehavior(
                        MetadataSelectConfig(
                            "artistListState_metadataModel",
                            15,
                            R.raw.metadata_select_artist,
                            "artistListState_metadataCategoryIndex",
                            MetadataFields.withDefaults(setOf("%ar%")).toTypedArray(),
                            "/gmmp/custom_artistlist_metadata.json"
                        )
                    )
                )

                addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, modelView, this))
                // Held in a local so the same instance is both registered and shared with the
                // filter toolbar.
                val transitionBehavior = TransitionBehavior(this)
                addBehavior(LifecycleBehavior::class, transitionBehavior)
                addBehavior(ToolbarBehavior::class, FilterToolbarBehavior(transitionBehavior, metadataFilter))
                // filterMenu adjusts each context menu before it is shown.
                addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, menuId = R.menu.menu_gm_context_artist_list, menuAdapter = this@ArtistListPresenter::filterMenu))
                addBehavior(FilterBehavior::class, MetadataFilterBehavior(context, modelView, metadataFilter))
            }
        }
    }

    override fun onAttach(owner: LifecycleOwner) {
        // A changed filter state is applied to the metadata view before the base attach logic
        // runs.
        model.takeIf { (it as? QueryCustomizer)?.filterState()?.isChanged() == true }?.run { refreshMetadataView() }

        super.onAttach(owner)
    }

    class PresenterFactory : BasePresenterFactory<ArtistListPresenter>()
}
