/*
 * Presents the bookmark list backed by the bookmark DAO of GMDatabase. clearCache creates, only
 * when each is missing, a paged list and an items observable, both selecting ID and URI from
 * "bookmarks" ordered by ID. subscribeToDataSource turns the observable's results into section
 * counts and the playing track's position, then writes them to the BookmarkModel and the attached
 * ListView. onViewAttached registers the menu, recycler, filter, context-menu and transition
 * behaviors. Metadata lines are parsed from saved JSON or defaults and shared by every drag mode.
 */
package prirelor.gmmp.ui.bookmark

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import actionmenu.ActionMenuBehavior
import actionmenu.ContextMenuKey
import pd.FilterMetadataKey
import pd.MenuBehavior
import behavior.MenuItemsBehavior
import categories.MetadataCategories
import column.MetadataColumn
import config.MenuConfig
import config.MetadataConfig
import contextmenu.ContextMenuBehavior
import defaults.DefaultDataModel
import e9.a_2
import entity.Bookmark
import entity.TrackDetails
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import filter.FilterView
import filtermetadata.FilterMetadataBehavior
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import helpers.BookmarkSectionGrouping
import helpers.subscribeOnSuccess
import jf.b_2
import listing.ListModel
import listing.ListView
import metadata.MetadataLinesModel
import metadataselect.MetadataSelectBehavior
import bookmarks.BookmarkModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import query.Query
import query.QueryBuilder
import section.SectionsResult
import selection.BookmarkView
import je.ScrollableView
import sf.f_2
import sf.n_2
import sort.SortMenuBehavior
import sorting.SortHelper
import util.SettingsUtils
import app.logging.logDebug
import viewmode.DragUtils
import viewmode.ViewModeBehavior

open class BookmarkListPresenter(
    context: Context,
    savedState: Bundle?
) : BaseMetadataListPresenter(context),
    BookmarkView {

  /**
   * A null savedState gives false, so topLevel is true only when a saved state exists and its
   * "childFragment" flag is false or absent.
   */
  val model = BookmarkModel(this).apply {
    topLevel = savedState != null &&
        savedState.getBoolean("childFragment", false).not()
  }

  /**
   * Both models are read from the same JSON, first with the flag false and then true, matching the
   * false-then-true order of the defaults in resetLines.
   */
  final override fun parseMetadataLines(modelJson: String) =
      listOf(MetadataLinesModel(8).apply { load(modelJson, false) },
          MetadataLinesModel(8).apply { load(modelJson, true) })

  final override val viewModel: ListModel
    get() = model

  final override val layoutId: Int
    get() = R.layout.frag_track_list

  final override fun clearCache() {
    val bookmarkDatabase = GMDatabase.getInstance(context).bookmarkDao()

    // The null check builds the paged list only once per model, so repeated calls reuse it.
    if (model.pagedItems == null) {
      val sortIndex = model.sortSettings.sortIndex().value
      val sortDesc = model.sortSettings.sortDescending().value
      logDebug(
          "Refreshing bookmark list. sort: $sortIndex desc: $sortDesc")

      // buildQuery(false) filters on the model's current items, unlike the observable below.
      var query = QueryBuilder.select(
          QueryBuilder.orderBy(
              buildQuery(false), MetadataColumn.ID), "bookmarks",
          listOf(MetadataColumn.ID, MetadataColumn.URI), null)

      setupPagedList(this,
          bookmarkDatabase.queryPaged(query))
    }

    // buildQuery(true) filters on the SortHelper selection for the current sort index.
    if (model.itemsObservable == null) {
      model.itemsObservable = bookmarkDatabase.queryObservable(
          QueryBuilder.select(
              QueryBuilder.orderBy(buildQuery(true),
                  MetadataColumn.ID),
              "bookmarks", listOf(MetadataColumn.ID,
              MetadataColumn.URI), null))
    }
  }

  final override fun setLines(lines: List<MetadataLinesModel>) {
    // Every mode gets the same list instance, so a later change to that list shows up in all
    // modes.
    DragUtils.modes.forEach { model.lines[it] = lines }
  }

  final override fun resetLines() {
    // The preference key is the one passed to MetadataConfig in onViewAttached; without it, the
    // default lines for width 8 are used.
    if (SettingsUtils.hasKey("bookmarkListState_metadataModel", prefs)) {
      setLines(parseMetadataLines(model.modelJson().value))
    } else {
      setLines(listOf(DefaultDataModel.metadataLines(8, false),
          DefaultDataModel.metadataLines(8, true)))
    }
  }

  @Suppress("UNCHECKED_CAST")
  final override fun subscribeToDataSource(lifecycleOwner: LifecycleOwner) {
    // Runs the base subscriptions first, then adds this one only if clearCache has already set
    // itemsObservable.
    super.subscribeToDataSource(lifecycleOwner)

    model.itemsObservable?.also { itemsObservable ->
      val single = n_2(f_2(itemsObservable.r(a_2.e))) { bookmarks: List<Bookmark> ->
        val sortIndex = model.sortSettings.sortIndex().value
        // Section counts use the same sort index as the query, so the groups match the current
        // order.
        val sections = SectionsResult(BookmarkSectionGrouping(bookmarks, sortIndex).eachCount())
        // Position of the currently playing track in the list, -1 if not present
        val track = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.track
        // indexOfFirst also returns -1 when the track is absent; for ids [5, 9, 12] and track id 9
        // the position is 1.
        val position = if (track != null) bookmarks.indexOfFirst { it.id == track.id } else -1
        Triple(bookmarks, sections, position)
      }
      // The model is always updated; the view's sections and scroll position are set only while a
      // view is attached.
      val disposable = single.n(b_2.a()).subscribeOnSuccess { (bookmarks, sections, position) ->
        model.items = bookmarks
        model.sections = sections
        (view as ListView<Bookmark>?)?.also { listView ->
          listView.sections = sections
          (listView as ScrollableView).scrollToPosition(position)
        }
      }
      // Kept in model.disposables with the model's other subscriptions.
      model.disposables.add(disposable)
    }
  }

  /**
   * Returns null when the view is absent or is not a ScrollableView.
   */
  final override fun getListView() = view as? ScrollableView

  @Suppress("UNUSED")
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(currentTrackEvent: TrackChangeEvent) {
    model.items?.also { items ->
      currentTrackEvent.track?.also { track ->
        selectTrack(items, track, 0)
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  final override fun onViewAttached() {
    super.onViewAttached()

    (view as ListView<Bookmark>?)?.also { view ->
      // Top level components
      if (model.topLevel) {
        // Shared menu items are added only for a top-level list, not a child fragment.
        addBehavior(MenuBehavior::class,
            MenuItemsBehavior(MenuConfig()))
      }

      // Settings
      addBehavior(MenuBehavior::class,
          ViewModeBehavior(R.menu.menu_gm_shared_view_mode, model))
      addBehavior(MenuBehavior::class,
          SortMenuBehavior(R.menu.menu_gm_sort_track_list, model))
      // The metadata model is saved under the key that resetLines checks, so a choice made here is
      // picked up the next time the lines are reset.
      addBehavior(MenuBehavior::class,
          MetadataSelectBehavior(MetadataConfig(
              "bookmarkListState_metadataModel", 15,
          R.raw.metadata_select_track, "bookmarkListState_metadataCategoryIndex",
          MetadataCategories.filterTags(setOf("%ar%", "%aa%", "%al%", "%ayr%", "%yr%", "%ge%",
                  "%dn%", "%pc%", "%skp%", "%ra%", "%tr%", "%tn%", "%fn%", "%fp%", "%ext%", "%fo%", "%du%",
                  "%lp%", "%cp%")).toTypedArray(),
              "/gmmp/custom_bookmark_metadata.json")
          )
      )

      // Recycler
      addBehavior(LifecycleBehavior::class,
          RecyclerBehavior(context, view, model))
      // The view must also implement FilterView, or this cast throws.
      addBehavior(FilterMetadataKey::class,
          FilterMetadataBehavior(view as FilterView))
      addBehavior(ContextMenuBehavior::class,
          ContextMenuBehavior(context,
          R.menu.menu_gm_context_bookmark))
      addBehavior(ContextMenuKey::class,
          ActionMenuBehavior(R.menu.menu_gm_action_bookmark, context, view))

      // Animation
      addBehavior(LifecycleBehavior::class,
          TransitionBehavior(model))
    }
  }

  /**
   * The order arguments use the model's sort index and direction with 4 as the last argument; a
   * null selection becomes an empty list.
   */
  fun buildQuery(useSelection: Boolean): Query {
    val list = if (useSelection) {
      SortHelper.getSelection(model.sortSettings.sortIndex().value) ?: emptyList()
    } else {
      model.currentItems()
    }

    val orderArgs = SortHelper.getOrderArgs(
        model.sortSettings.sortIndex().value,
        model.sortSettings.sortDescending().value,
        4)

    return Query(list, orderBy = orderArgs)
  }

  /**
   * Factory type that supplies BookmarkListPresenter through the shared presenter base.
   */
  class Creator : PresenterFactoryBase<BookmarkListPresenter>()
}
