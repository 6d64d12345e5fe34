/*
 * Presents the playlist list. onReset creates the data source and item stream from buildQuery,
 * which turns the persisted sort state into an order-by list, and onViewSet registers the menu,
 * grid refresh, context menu, selection mode and back stack handlers through buildItems. The one
 * state object is created with this presenter and handed to those handlers, so they all read and
 * write the same sort and view settings.
 */
package app.playlistlist

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import app.grid.GridRefresher
import app.helpers.ObservableUtils
import app.logging.logDebug
import app.media.Playlist
import app.ui.menu2.ActionHandler
import app.menu2.MainMenuController
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.ui.menu2.PlaylistMenuAction
import app.menu4.PathContextMenu
import app.menu4.SelectionActionMode
import app.nav.screens.SearchAltPage
import app.paging.ScrollerRunnable
import contextmenu.ContextMenuBehavior
import query.QueryBuilder
import query.QueryOrderBy
import query.QueryParams
import app.query.PlaylistFileColumn as PlaylistFiles
import app.event.QueueUtils as AppMode
import app.sort.SortMenuCallback
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel as LifecycleItem
import app.ui.presenter.ListPresenter
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import app.preferences.ViewModeTables as LayoutModes
import app.preferences.ViewModeMenuCallback
import app.widgets.ListItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single

open class PlaylistListViewModel constructor(
    context: Context,
    arguments: Bundle?)
  : ListPresenter<Playlist, PlaylistListState>(context) {
  val state: PlaylistListState = PlaylistListState(this)
  override val layoutResId: Int = R.layout.recyclerview

  final override fun getViewModel(): PlaylistListState = state

  init {
    // Null arguments give false; otherwise the screen is top level unless hasChildFragment is
    // true.
    state.isTopLevel = arguments != null &&
        !arguments.getBoolean("hasChildFragment", false)
  }

  final override fun onReset() {
    val context = context
    val dao = GMDatabase.getInstance(context).queueDao
    // Each stream is built only while it is null, so a later reset keeps the existing one, with
    // the sort it was built with, rather than querying again.
    if (state.dataFlow == null) {
      val sortMode = state.sortState.sortMode.value
      val desc = state.sortState.sortDescending.value
      logDebug("Refreshing playlist list. sort: $sortMode desc: $desc")
      configureViewModel(this, dao.playlistFileDataSource(QueryBuilder.playlistFileQuery(buildQuery())))
    }
    if (state.itemsFlow == null) {
      state.itemsFlow = dao.observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(buildQuery())).toObservable()
    }
  }

  final override fun showMetadata(lines: List<ListItem>) {
    // The same lines are stored under every layout mode, so switching modes keeps one row format.
    for (mode in LayoutModes.all) {
      state.groups[mode] = lines
    }
  }

  final override fun prepareLoad() {
    val format = ListItem(0)
    format.add("<align=left><typeface=sans-serif><size=16>%fn%")
    showMetadata(listOf(format))
  }

  final override fun subscribeToTransition(source: LifecycleOwner) {
    super.subscribeToTransition(source)
    // Posted to the main thread rather than run inline, so it runs after the current main-thread
    // work completes.
    AndroidSchedulers.mainThread().scheduleDirect(ScrollerRunnable(this, 1))
  }

  open fun buildItems() {
    // Returns without registering anything when no view is set; onViewSet calls this after super,
    // once the view is present.
    val view = view ?: return
    val localState = state
    if (localState.isTopLevel) {
      // The main menu entry is added only for a top-level screen.
      registerItem(MenuHost::class, MainMenuController(SearchAltPage()))
    }
    registerItem(MenuHost::class,
        ViewModeMenuCallback(R.menu.view_mode_actions, localState))
    registerItem(MenuHost::class,
        SortMenuCallback(R.menu.sort_actions, localState))
    registerItem(MenuHost::class,
        MenuBinding(R.menu.playlistlist_actions,
            mapOf(R.id.action_add_playlist to ::onAddNewPlaylist), null))
    val context = context
    registerItem(LifecycleItem::class,
        GridRefresher(context, view, localState))
    registerItem(ActionHandler::class,
        PlaylistMenuAction(localState))
    registerItem(ContextMenuBehavior::class, ContextMenuBehavior(
        context, R.menu.playlist_list_options_actions, ::filterMenu))
    registerItem(SelectionActionMode::class,
        PathContextMenu(R.menu.playlistlist_context_actions, context, view))
    registerItem(LifecycleItem::class,
        BackstackStore(localState))
  }

  private fun onAddNewPlaylist() {
    // NewPlaylistCallable runs on the IO scheduler, and its result reaches PresenterConsumer on
    // the main thread.
    ObservableUtils.subscribeSink(
        Single.fromCallable(NewPlaylistCallable(this, 0)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
        PresenterConsumer(this, 8))
  }

  private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
    if (AppMode.current() == 0) {
      // If the menu lacks this item, findItem returns null and nothing is hidden.
      menu.findItem(R.id.folder_context_802)?.isVisible = false
    }
  }

  fun buildQuery(): QueryParams {
    val sortMode = state.sortState.sortMode.value
    val desc = state.sortState.sortDescending.value
    // Only modes 5 and 8 produce an ordering. For example, mode 8 with desc true yields one
    // QueryOrderBy(DISPLAY_NAME, true), while any other mode leaves orderBy empty.
    val columnNames =
        when (sortMode) {
          5 -> listOf(PlaylistFiles.URI)
          8 -> listOf(PlaylistFiles.DISPLAY_NAME)
          else -> null
        }
    val order = columnNames
        ?.map { QueryOrderBy(it, desc) }
        ?: emptyList()
    // The projection always selects display name and URI, whatever the sort.
    return QueryParams(listOf(PlaylistFiles.DISPLAY_NAME, PlaylistFiles.URI), orderBy = order)
  }

  final override fun onViewSet() {
    super.onViewSet()
    buildItems()
  }

  class Factory : PresenterViewModel<PlaylistListViewModel>()
}
