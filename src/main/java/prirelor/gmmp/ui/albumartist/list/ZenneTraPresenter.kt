/*
 * Presents a list of album artists. The view model is chosen from the bundle's "filter_type"
 * entry, and the database queries are built from the current sort, group and descending settings.
 * clearCache creates the paged list and the sections source only when they are missing.
 * subscribeToDataSource then maps the sections source into SectionsResult values on the main
 * thread, so it has nothing to subscribe to until a source has been set. Metadata line layouts are
 * assigned per view mode, behaviors are registered once the view is ready, and the list reloads on
 * resume if filter settings changed.
 */
package prirelor.gmmp.ui.albumartist.list

import a6.SortHelper
import a9.ArtistHelpers
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import e8.ArtistFilter
import settings.UiSettings
import ec.MetadataConfig
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import ge.SectionsResult
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import h8.MetadataCategories
import he.MetadataLinesModel
import io.reactivex.android.schedulers.AndroidSchedulers
import pd.FilterMetadataKey
import pd.MenuBehavior
import pe.FilterableModel
import r8.ArtistSortItem
import r8.Query
import r8.QueryBuilder
import contextmenu.ContextMenuBehavior
import s8.AlbumArtistFields
import s8.SortableFields
import td.FilterMenuBehavior
import v5.AppResources
import vd.MetadataSelectBehavior
import wd.SortMenuBehavior
import x8.ShuffleChangeEvent
import viewmode.DragUtils
import xd.ViewModeBehavior
import xd.ViewModeMenuBehavior
import rx.FlowCollector
import y8.SectionInput
import ya.ZenneTraModel
import yc.ArtistContextMenuBehavior
import yc.ContextMenuKey
import za.FilteredZenneTraModel
import zd.FilterMetadataBehavior

class ZenneTraPresenter(context: Context, bundle: Bundle) : BaseMetadataListPresenter(context) {
  class PresenterFactory(
  ) : PresenterFactoryBase<ZenneTraPresenter>()

  /**
   * A bundle value that is an ArtistFilter selects FilteredZenneTraModel. Anything else falls back
   * to ZenneTraModel, yet metadataFilter still receives whatever the bundle holds under that key.
   */
  override val viewModel: ZenneTraModel = ((ArtistHelpers.getMetadataFilter(
      bundle,
      "filter_type"
  ) as? ArtistFilter)?.let {
    FilteredZenneTraModel(it, this)
  } ?: ZenneTraModel(this)).apply {
    metadataFilter = ArtistHelpers.getMetadataFilter(bundle, "filter_type")
  }

  /**
   * Existing pieces are kept. The paged list is rebuilt only while cachedModel is null, and the
   * sections source only while it is null, so each must be cleared elsewhere before this call
   * recreates it.
   */
  override fun clearCache() {
    val db = GMDatabase.getInstance(context)
    val dbArtist = db.artistDao()

    viewModel.run {
      apply {
        if (cachedModel == null) {
          val sortMode = sortSettings.sortMode.value
          val descending = sortSettings.descending.value

          ArtistHelpers.log(
              this@ZenneTraPresenter,
              "Refreshing album artist list. sort: $sortMode desc: $descending"
          )

          val query = createQuery(false)

          // The paged DAO call takes the QueryBuilder output, while observeAlbumArtists below
          // takes the Query directly, built with distinct columns.
          val factory = dbArtist.pagedAlbumArtists(QueryBuilder.build(query))
          setupPagedList(this@ZenneTraPresenter, factory)
        }

        if (sectionsSource == null) {
          sectionsSource = dbArtist.observeAlbumArtists(createQuery(true))
        }
      }
    }
  }

  /**
   * Every secondary view mode gets the same list instance, and primary modes keep their current
   * lines.
   */
  override fun setLines(lines: List<MetadataLinesModel>) {
    for (viewMode in DragUtils.secondaryIds) {
      viewModel.linesByMode[viewMode] = lines
    }
  }

  /**
   * The custom-lines branch depends on the same preference key that MetadataSelectBehavior is
   * configured with in onViewReady.
   */
  override fun resetLines() {
    val customMetadataChanged = ArtistHelpers.hasPreference(
        "zenneTraState_metadataModel",
        preferences
    )

    viewModel.run {
      if (customMetadataChanged) {
        // Custom lines reach only the secondary view modes, through setLines.
        setLines(parseMetadataLines(metadataLines.value as String))
      } else {
        val defaultLines = ArtistHelpers.wrapInList(
            AppResources.getLine(false)
        )

        // The left and center layouts differ only in their align tag.
        val leftLines = ArtistHelpers.wrapInList(
            MetadataLinesModel(0).apply {
              addLine("<color=white><align=left><typeface=sans-serif><size=16>%aa%")
            }
        )

        val centerLines = ArtistHelpers.wrapInList(
            MetadataLinesModel(0).apply {
              addLine("<color=white><align=center><typeface=sans-serif><size=16>%aa%")
            }
        )

        val detailLines = ArtistHelpers.wrapInList(
            AppResources.getLine(true)
        )

        // Map writes overwrite, so if any of these id groups overlap, the later loop's lines win.
        for (viewMode in DragUtils.primaryIds) {
          linesByMode[viewMode] = defaultLines
        }

        for (viewMode in ArtistHelpers.asIterable(8, 9)) {
          linesByMode[viewMode] = leftLines
        }

        for (viewMode in ArtistHelpers.asIterable(16, 17)) {
          linesByMode[viewMode] = centerLines
        }

        for (viewMode in ArtistHelpers.asIterable(12, 13)) {
          linesByMode[viewMode] = detailLines
        }
      }
    }
  }

  /**
   * onBackpressureLatest drops intermediate emissions while the mapping is busy. The map reads the
   * sort mode when each list arrives, not when the subscription starts, so a sort change affects
   * later emissions. The disposable joins disposables so it is released along with the others.
   */
  override fun subscribeToDataSource(lifecycleOwner: LifecycleOwner) {
    super.subscribeToDataSource(lifecycleOwner)

    viewModel.run {
      sectionsSource?.let { source ->
        val disposable = FlowCollector.subscribe(
            source
                .subscribeOn(
                    UiSettings.uiScheduler
                )
                .onBackpressureLatest()
                .map { albumArtists ->
                  val sortMode = this@ZenneTraPresenter.viewModel.sortSettings.sortMode.value

                  SectionsResult(
                      ArtistHelpers.toMap(
                          SectionInput(albumArtists, sortMode)
                      )
                  )
                }.observeOn(AndroidSchedulers.mainThread())
        ) { sections ->
          this.sections = sections
          // With no attached view, the result is still stored on the model.
          this@ZenneTraPresenter.view?.setSections(sections)
        }

        disposables.add(disposable)
      }
    }
  }

  override val layoutId = R.layout.frag_artist_list

  /**
   * For example, mode 4 gives a span count of 1 whatever the column setting, while a mode not
   * listed, such as 2, with columns set to 3 gives a span count of 3.
   */
  override fun onPreUpdate() {
    var spanCount = 1

    viewModel.run {
      val mode = viewMode.mode.value

      // These view modes always use a single column
      if (mode == 0
          || mode == 1
          || mode == 4
          || mode == 5
          || mode == 6
          || mode == 7
          || mode == 10
          || mode == 11
          || mode == 14
          || mode == 15
          || mode == 18
          || mode == 19
          || mode == 20
          || mode == 21
          || mode == 22
      ) {
        spanCount = 1
      } else {
        spanCount = viewMode.columns.value
      }

      scrollState.spanCount = spanCount
    }
  }

  /**
   * Only sort modes 20 and 29 add an order field. Each field becomes an ArtistSortItem whose key
   * comes from SortHelper for the group mode and which carries the descending flag. Every other
   * mode orders by nothing here.
   */
  private fun createQuery(distinct: Boolean): Query {
    val sortMode = viewModel.run {
      sortSettings.sortMode.value
    }

    val groupMode = viewModel.run {
      sortSettings.groupMode.value
    }

    val descending = viewModel.run {
      sortSettings.descending.value
    }

    val viewModel = viewModel

    // Some sort modes order by an additional field
    val sortFields = when (sortMode) {
      20 ->
        ArtistHelpers.wrapInList(SortableFields.DATE_ADDED)

      29 ->
        ArtistHelpers.wrapInList(AlbumArtistFields.aliasedAlbumArtistField)

      else ->
        null
    }

    // Example: sort mode 20 with descending true gives one ArtistSortItem over DATE_ADDED marked
    // descending; sort mode 5 gives an empty list.
    var orderColumns = sortFields?.map {
      ArtistSortItem(
          sort = SortHelper.getSortKey(
              groupMode,
              it
          ),
          descending = descending
      )
    } ?: emptyList()

    val columns =
        if (distinct) {
          // In distinct mode, the order items are split into a group part and a remainder. The
          // remainder becomes the ordering, and the group part becomes the selected columns
          // together with the same extra sort field.
          val (groupColumns, remainingColumns) = AppResources.splitByGroup(groupMode, orderColumns)
          orderColumns = remainingColumns

          val distinctSortFields = when (viewModel.sortSettings.sortMode.value) {
            20 ->
              ArtistHelpers.wrapInList(SortableFields.DATE_ADDED)

            29 ->
              ArtistHelpers.wrapInList(AlbumArtistFields.aliasedAlbumArtistField)

            else ->
              null
          }

          groupColumns + (distinctSortFields ?: emptyList())
        } else {
          // Non-distinct queries select the model's current items.
          viewModel.currentItems()
        }

    (viewModel as? FilterableModel)?.buildQuery(
        columns = columns,
        selectionState = viewModel.selectionState(),
        orderColumns = orderColumns,
        searchString = null
    )?.let { return it }

    return Query(
        columns = columns,
        filters = viewModel.selectionState(),
        orderColumns = orderColumns
    )
  }

  /**
   * The same TransitionBehavior instance is registered for lifecycle events and also handed to
   * FilterMetadataBehavior, so both work on one object.
   */
  override fun onViewReady() {
    view?.let {
      addBehavior(
          MenuBehavior::class,
          ViewModeMenuBehavior(R.menu.menu_gm_shared_view_mode_grid, viewModel)
      )
      addBehavior(
          MenuBehavior::class,
          ViewModeBehavior(viewModel)
      )
      addBehavior(
          MenuBehavior::class,
          SortMenuBehavior(R.menu.menu_gm_sort_albumartist_list, viewModel)
      )
      // Filter entries 1 and 2 each start with an empty, insertion-ordered selection set.
      addBehavior(
          MenuBehavior::class,
          FilterMenuBehavior(
              viewModel,
              linkedMapOf(
                  1 to ArtistHelpers.primaryFilterField().createFilter(LinkedHashSet()),
                  2 to ArtistHelpers.secondaryFilterField().createFilter(LinkedHashSet())
              )
          )
      )
      addBehavior(
          MenuBehavior::class,
          MetadataSelectBehavior(
              MetadataConfig(
                  "zenneTraState_metadataModel",
                  15,
                  R.raw.metadata_select_albumartist,
                  "zenneTraState_metadataCategoryIndex",
                  MetadataCategories.forTags(ArtistHelpers.wrapInSet("%aa%")).toTypedArray(),
                  "/gmmp/custom_zennetra_metadata.json"
              )
          )
      )
      addBehavior(
          LifecycleBehavior::class,
          RecyclerBehavior(context, it, viewModel)
      )

      val transitionBehavior = TransitionBehavior(viewModel)
      addBehavior(LifecycleBehavior::class, transitionBehavior)
      addBehavior(
          FilterMetadataKey::class,
          FilterMetadataBehavior(transitionBehavior, viewModel.metadataFilter)
      )
      addBehavior(
          ContextMenuBehavior::class,
          ContextMenuBehavior(
              context,
              R.menu.menu_gm_context_artist_list,
              filterMenu = ::filterMenu
          )
      )
      addBehavior(
          ContextMenuKey::class,
          ArtistContextMenuBehavior(context, it, viewModel.metadataFilter, 0)
      )
    }
  }

  /**
   * findItem returns null for menus without this item, so the safe call leaves them untouched.
   */
  private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
    if (ShuffleChangeEvent.currentMode() == 0) {
      menu.findItem(R.id.menuContextEnqueueShuffled)?.isVisible = false
    }
  }

  /**
   * A model that is not filterable, or has no filter settings, never triggers the refresh. When it
   * does run, the refresh happens before super.onResume.
   */
  override fun onResume(lifecycleOwner: LifecycleOwner) {
    // Reload the list when the filter changed while the screen was away
    val filterChanged = (viewModel as? FilterableModel)?.filterSettings()?.hasChanged() == true
    if (filterChanged) {
      refresh()
    }
    super.onResume(lifecycleOwner)
  }
}
