/*
 * Drives the album list screen: it picks a list model from the launch bundle, builds album queries
 * from the current sort settings, and feeds the results to a paged list and to section headers.
 * clearCache creates the paged list and the observable album source only when they are missing.
 * subscribeToDataSource then turns each emitted album list into sections for the view, so it has
 * work to do only once the album source exists. onViewReady registers the menu, filter,
 * context-menu, transition and recycler behaviors against the list view.
 */
package prirelor.gmmp.ui.album.list

import albumfilter.AlbumFilterListModel
import albummodel.AlbumListModel
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import categories.MetadataCategories
import columns.AlbumArtistField
import columns.AliasedColumn
import columns.ColumnNames
import columns.FieldExpr
import columns.FieldRef
import columns.MetadataColumn
import columns.SortableColumn
import columns.aliasedAlbumArtistField
import common.albumLines
import common.splitSortItems
import contextitem.ContextMenuItemBehavior
import contextitem.ContextMenuKey
import contextmenu.ContextMenuBehavior
import entries.AlbumEntry
import filter.ArtistFilter
import filter.FilterPreferences
import filterable.FilterableModel
import filtermenu.FilterMenuBehavior
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import helpers.ascendingSort
import helpers.criterion
import helpers.descendingSort
import helpers.getFilter
import helpers.hasSavedState
import app.logging.logDebug
import helpers.toSections
import jf.b_2
import lines.MetadataLinesModel
import listview.ListView
import pd.FilterMetadataKey
import pd.MenuBehavior
import metadata.MetadataConfig
import metadataselect.MetadataSelectBehavior
import nf.h_2
import observers.AlbumSectionSource
import observers.subscribeTo
import playback.ShuffleChangeEvent
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import query.ArtistSortItem
import query.CriterionGroup
import query.Query
import query.SortOptions
import query.toSupportQuery
import sections.SectionsResult
import settings.UiSettings
import sf.f_2
import sf.n_2
import sorting.SortHelper
import sortmenu.SortMenuBehavior
import transition.FilterTransitionBehavior
import viewmode.DragUtils
import viewmode.ViewModeBehavior
import viewmode.ViewModeMenuBehavior

class AlbumListPresenter(context: Context, bundle: Bundle) : BaseMetadataListPresenter(context) {

  class Factory : PresenterFactoryBase<AlbumListPresenter>()

  /**
   * An ArtistFilter in the bundle selects the filtered model, and any other value selects the
   * plain one; either way, the same bundle filter is stored as metadataFilter.
   */
  override val viewModel: AlbumListModel =
    ((bundle.getFilter("filter_type") as? ArtistFilter)
      ?.let { AlbumFilterListModel(it, this) }
        ?: AlbumListModel(this)).apply {
      metadataFilter = bundle.getFilter("filter_type")
    }

  override val layoutId: Int get() {
    return R.layout.frag_album_list
  }

  override fun clearCache() {
    // Get the album DAO, building the database on first use.
    val albumDao = GMDatabase.getInstance(context.applicationContext)
      .albumDao()

    // Each source is built only while missing, so repeated calls keep existing data; the paged
    // list uses the ungrouped query and the observed albums use the grouped one.
    if (viewModel.pagedList == null) {
      val sort = viewModel.sortSettings.sort.value
      val desc = viewModel.sortSettings.descending.value
      logDebug(this, "Refreshing album list. sort: $sort desc: $desc")
      setupPagedList(createQuery(false).let {
        albumDao.albumsByQuery(it.toSupportQuery())
      })
    }

    if (viewModel.albums == null) {
      viewModel.albums = albumDao.observeAlbums(
        createQuery(true))
    }

  }

  override fun setLines(lines: MutableList<MetadataLinesModel>) {
    // The same lines are stored for every grid mode id, so list modes keep whatever lines they
    // already have.
    DragUtils.gridModeIds.forEach { viewModel.linesByMode[it] = lines }
  }

  /**
   * Without saved state under the metadata key, default lines are assigned per view mode; with
   * saved state, the takeIf yields null, and the stored metadata text is parsed and applied to
   * grid modes through setLines.
   */
  override fun resetLines() {
    // Initialize the metadata.
    hasSavedState("albumListState_metadataModel", savedState)
        .takeIf { !it }
      ?.let {
        val listLines = listOf(albumLines(false))
        val listLinesGrid = listOf(albumLines(true))

        val listSimpleLine = MetadataLinesModel(0)
          .apply { addLine("<color=white><align=left><typeface=sans-serif><size=16>%al%") }
          .let { listOf(it) }

        val gridSimpleLine = MetadataLinesModel(0)
          .apply { addLine("<color=white><align=center><typeface=sans-serif><size=16>%al%") }
          .let { listOf(it) }

        DragUtils.listModeIds.forEach { viewModel.linesByMode[it] = listLines }
        listOf(8, 9)
          .forEach { viewModel.linesByMode[it] = listSimpleLine }
        listOf(16, 17)
          .forEach { viewModel.linesByMode[it] =  gridSimpleLine }
        listOf(12, 13)
          .forEach { viewModel.linesByMode[it] = listLinesGrid }
      }
        ?: setLines(parseMetadataLines(viewModel.metadataText.value as String))
  }

  override fun subscribeToDataSource(lifecycleOwner: LifecycleOwner) {
    super.subscribeToDataSource(lifecycleOwner)
    // Nothing is subscribed while albums is still null, for example before clearCache has set it;
    // results are stored on the model, shown on the view when one is attached, and the
    // subscription joins the model's disposables.
    viewModel.albums?.r(UiSettings.observeScheduler)
      ?.let { f_2(it) }
      ?.let {
        // The sort value is read on every emission, so each album list is grouped by whichever
        // sort is current at that moment.
        n_2(it, h_2<List<AlbumEntry>, SectionsResult> { entries ->
          viewModel
            .sortSettings
            .sort
            .value
            .let { sort -> AlbumSectionSource(entries, sort) }
            .toSections()
            .let(::SectionsResult)
        })
      }
      ?.n(b_2.a())
      ?.subscribeTo { sections ->
        viewModel.sections = sections
        (view as ListView<AlbumEntry>?)?.showSections(sections)
      }
      ?.let(viewModel.disposables::add)
  }

  override fun onPreUpdate() {
    // Listed view modes force a span of one, and any other mode uses the configured column count;
    // for example, mode 0 gives 1, and mode 2 with three columns gives 3.
    viewModel.scrollState.spanSize =
      takeIf {
        viewModel.viewModeSettings.mode.value
          .let { mode ->
            // These view modes always use a span size of one.
            when (mode) {
              0, 1, 4, 5, 6, 7, 10, 11, 14, 15,
              18, 19, 20, 21, 22 -> true
              else -> false
            }
          }
      }?.let { 1 }
        ?: viewModel.viewModeSettings.columns.value
  }

  override fun onViewReady() {
    (view as ListView<AlbumEntry>?)
      ?.let {
        addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode_grid, viewModel))

        addBehavior(MenuBehavior::class, ViewModeMenuBehavior(viewModel))

        addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_album_list, viewModel))

        // Entries 1 and 2 of the filter menu are ascending and descending sorts with empty value
        // sets; entry 3 combines both criteria below with AND.
        val filterSortAscending = ascendingSort().withValues(mutableSetOf())
        val filterSortDescending = descendingSort().withValues(mutableSetOf())

        // The duration threshold is the minutes preference times 60; for example, 5 minutes gives
        // 300.
        val filterDuration = criterion(
          SortableColumn(MetadataColumn.DURATION), FilterPreferences.durationMinutes * 60)

        val filterTracks = criterion(FieldExpr(FieldRef(MetadataColumn.ID)), FilterPreferences.trackCount)

        val filterCriteria = listOf(filterDuration, filterTracks)
          .let { CriterionGroup(it, "AND") }

        addBehavior(MenuBehavior::class, FilterMenuBehavior(viewModel, linkedMapOf(1 to filterSortAscending, 2 to filterSortDescending, 3 to filterCriteria)))

        addBehavior(MenuBehavior::class, MetadataSelectBehavior(MetadataConfig(
          "albumListState_metadataModel",
          15,
          R.raw.metadata_select_album,
          "albumListState_metadataCategoryIndex",
          MetadataCategories.filterCategories(setOf("%aa%", "%al%", "%ayr%")).toTypedArray(),
          "/gmmp/custom_albumlist_metadata.json")))

        addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_gm_context_album_list, onCreate = this::filterMenu))

        // The same TransitionBehavior instance is registered for lifecycle events and then wrapped
        // with the current metadata filter under the filter key.
        TransitionBehavior(viewModel)
          .also { addBehavior(LifecycleBehavior::class, it) }
          .let { FilterTransitionBehavior(it, viewModel.metadataFilter) }
          .also { addBehavior(FilterMetadataKey::class, it) }

        addBehavior(ContextMenuKey::class, ContextMenuItemBehavior(context, it, viewModel.metadataFilter))

        addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, it, viewModel))

      }

  }

  /**
   * A pending filter change triggers a refresh before the base resume runs; models that are not a
   * FilterableModel skip this check.
   */
  override fun onResume(lifecycleOwner: LifecycleOwner) {
    (viewModel as? FilterableModel)
      ?.filterState()
      ?.takeIf { it.needsRefresh() }
      ?.let { refresh() }
    super.onResume(lifecycleOwner)
  }

  /**
   * Used as the context menu's onCreate hook; with shuffle mode 0 the shuffled-enqueue entry is
   * hidden, and otherwise the menu is left as is.
   */
  private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
    // Shuffled enqueueing is hidden while shuffle is off.
    (ShuffleChangeEvent.shuffleMode() == 0)
      .takeIf { it }
      ?.let { menu }
      ?.findItem(R.id.menuContextEnqueueShuffled)
      ?.let { it.isVisible = false }
  }

  /**
   * Returns a query sorted by the current settings; grouped true yields the group fields split
   * from the sort items plus the model's group fields, while false uses the model's sort fields
   * with every sort item.
   */
  fun createQuery(grouped: Boolean): Query {
    // The same options, carrying only the ID column, are passed whether the query comes from the
    // filterable model or from the plain Query fallback, which is also used if buildQuery returns
    // null.
    val sortOptions = SortOptions(listOf(ColumnNames.ID))
    val category = viewModel.sortSettings.category.value
    return viewModel.sortSettings
      .let { settings ->
        // Build sort items.
        SortHelper.buildSortItems(settings.sort.value, category, settings.descending.value)
          .map {
            // Sort items on the aliased album-artist field become ArtistSortItem entries on an
            // aliased column and keep their direction.
            when (it.field) {
              aliasedAlbumArtistField -> {
                ArtistSortItem(AliasedColumn(aliasedAlbumArtistField), it.direction)
              }
              else -> it
            }
          }
      }
      .let { items ->
        if (grouped)
          splitSortItems(category, items)
            .let { (groupFields, remainingItems) ->
              (groupFields + viewModel.groupSortFields()) to remainingItems
            }
        else {
          viewModel.sortFields() to items
        }
      }
      .let { (sortFields, sortItems) ->
        sortFields.map {
          when (it) {
            // In the selected fields, the aliased album-artist field is swapped for a fresh
            // AlbumArtistField.
            aliasedAlbumArtistField -> {
              AlbumArtistField()
            }

            else -> it
          }

        } to sortItems
      }
      .let { (sortFields, sortItems) ->
        (viewModel as? FilterableModel)?.buildQuery(
          sortFields, viewModel.table(),
          sortItems, sortOptions
        ) ?: Query(
          sortFields,
          viewModel.table(),
          sortItems,
          sortOptions
        )
      }
  }
}
