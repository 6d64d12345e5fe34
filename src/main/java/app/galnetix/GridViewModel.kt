/*
 * Presents the smart playlist grid: it scans the smart playlist folder, feeds the result to the
 * fragment through SmartListView, and registers the menu, sort, view-mode and selection handlers.
 * Construction seeds state with one template item list for each layout mode in LAYOUT_MODES_A. The
 * lifecycle drives the rest: onCreate loads the folder and starts a watcher, and onStart
 * subscribes to the view-mode and sort settings and inserts the initial items. onResume and
 * onPause restart and stop the watcher. EventBus events for folder changes and ad status changes
 * read the folder again while a lifecycle owner is known.
 */
package app.galnetix

import android.content.Context
import android.os.Bundle
import android.os.FileObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ads.view.AdPlacementView
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel as ViewBehavior
import app.callbacks.Callback
import app.player.volume.CallbackAction
import app.event.AdStatusChangedEvent
import app.files.FileListMapper
import app.files.SplFileScanner
import app.grid.GridRefresher
import app.lambda.AlbumTagLambda
import app.lambda.TagUpdateCallback
import app.media.AppUtils
import app.device.DeviceInfo
import app.menu2.MainMenuController
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.nav.screens.SearchAltPage
import app.nav.screens.FennoNiaScreen
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.helpers.LiveDataFlows.bindToScope
import app.logging.logErrors
import app.helpers.ObservableUtils.toConsumer as safeConsumer
import app.helpers.ObservableUtils.subscribeWith as subscribeSafely
import app.sort.SortMenuCallback
import app.storage.MediaPaths
import app.storage.StorageLocation
import app.ui.actions.ActionHandler
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import contextmenu.ContextMenuBehavior as ToolbarMenuHandler
import app.ui.menu2.PlaylistFileMenu
import app.ui.menu2.ActionHandler as PlaylistFileMenuHost
import app.ui.menu4.GridSelectionHandler
import app.menu4.SelectionActionMode
import app.widgets.ListItem
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import prirelor.gmmp.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

// Presenter for the smart playlist grid
class GridViewModel(
  context: Context,
  bundle: Bundle?
) : BasePresenter<SmartListView>(context) {
  /**
   * The fragment keeps this presenter in it across configuration changes.
   */
  class GridViewModelFactory : PresenterViewModel<GridViewModel>()

  val state = SmartListState()
  override val layoutResId = R.layout.fragment_smart_list

  init {
    val placement = ListItem(0)
    placement.text = "<align=left><typeface=sans-serif><size=16>%nm%"

    val items = AppUtils.wrapInList(placement)

    for (mode in ViewModeTables.LAYOUT_MODES_A) {
      // Every mode in LAYOUT_MODES_A shares the same single-item list instance. Modes outside it
      // get no entry, so lookups for them return null.
      state.itemsByMode[mode] = items
    }

    // A missing bundle, or one with hasChildFragment set, leaves observing off, which later keeps
    // the search menu controller from being registered.
    state.isObserving = bundle != null && !bundle.getBoolean("hasChildFragment", false)
  }

  override fun onCreate(owner: LifecycleOwner) {
    observeFiles(owner)

    // Watch for file changes
    watchForFileChanges()
  }

  override fun onStart(owner: LifecycleOwner) {
    // Subscriptions bound to this provider end at the lifecycle event that mirrors the current
    // one, so subscribing here ends them at stop.
    val disposables = AndroidLifecycleScopeProvider.from(owner.lifecycle)
    val state = state

    subscribeSafely(bindToScope(state.viewModeSetting.changes, disposables), Callback(this, 14))

    val viewModeSetting = state.viewModeSetting

    subscribeSafely(bindToScope(viewModeSetting.viewMode, disposables), CallbackAction(this, 12))

    val sortSetting = state.sortSetting

    subscribeSafely(bindToScope(sortSetting.sortMode, disposables), TagUpdateCallback(7, this, owner))

    subscribeSafely(bindToScope(sortSetting.sortDescending, disposables), AlbumTagLambda(6, this, owner))

    // Set initial items
    view?.insertItems(viewModeSetting.viewMode.value, state.itemsByMode[viewModeSetting.viewMode.value])
  }

  override fun onResume(owner: LifecycleOwner) {
    watchForFileChanges()
  }

  override fun onPause(owner: LifecycleOwner) {
    stopWatching()
  }

  // Attach menus
  override fun initialize() {
    super.initialize()

    val view = view
    if (view != null) {
      val state = state

      if (state.isObserving) {
        registerItem(MenuHost::class, MainMenuController(SearchAltPage()))
      }

      registerItem(MenuHost::class, MenuBinding(R.menu.menu_smart_list, mapOf(
        R.id.menuSmartPlaylistAdd to this::onAdd
      ), null))

      registerItem(MenuHost::class, SortMenuCallback(
        R.menu.menu_sort_smart_list, state))

      registerItem(MenuHost::class, ViewModeMenuCallback(
        R.menu.menu_view_mode, state))

      registerItem(ViewBehavior::class,
        GridRefresher(context, view, state)
      )

      registerItem(PlaylistFileMenuHost::class,
        PlaylistFileMenu()
      )

      registerItem(ToolbarMenuHandler::class,
        ToolbarMenuHandler(context, R.menu.menu_gm_context_smart)
      )

      registerItem(ViewBehavior::class,
        BackstackStore(state)
      )

      // Selection handling is settled for the current view mode before applyAction runs on the
      // view.
      updateMediaActions()

      applyAction(view)
    }
  }

  override fun isBrowsable(): Boolean {
    val mode = state.viewModeSetting.viewMode.value
    val isListMode = when (mode) {
      // Modes 0 to 9, 18, 19 and 22 to 25 count as list modes. Mode 5 therefore is not browsable,
      // while any other mode, such as 12, is.
      18, 19, in 0..9, in 22..25 -> true
      else -> false
    }
    return !isListMode
  }

  private fun onAdd() {
    EventBus.getDefault().post(FennoNiaScreen(null))
  }

  private fun watchForFileChanges() {
    val file = MediaPaths.pathFor(StorageLocation.SMART)
    val state = state

    // Any earlier observer is stopped before the new one replaces it. Both onCreate and onResume
    // call this, so without the stop two observers would watch the folder.
    state.observer?.stopWatching()

    // Observe changes in smart playlists folder
    val observer = FileChangeObserver(file,
      FileObserver.CREATE or FileObserver.DELETE or FileObserver.MOVED_FROM or FileObserver.MOVED_TO)
    // The mask covers files created, deleted, or moved in or out; writes to an existing file are
    // not in it.
    observer.startWatching()
    state.observer = observer
  }

  fun observeFiles(owner: LifecycleOwner) {
    // The scan and mapping run with no subscribeOn, so that work happens on the calling thread and
    // only delivery moves to the main thread. The subscription is dropped at ON_PAUSE, and errors
    // are logged rather than thrown.
    val file = File(MediaPaths.pathFor(StorageLocation.SMART))

    // Load the smart playlists until the owner is paused
    Observable.just(file)
      .map(SplFileScanner)
      .map(FileListMapper(this))
      .observeOn(AndroidSchedulers.mainThread())
      .to(AutoDispose.autoDisposable(
        AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)))
      .subscribe(safeConsumer(
        ActionHandler(this, 14)),
        logErrors())
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(file: FileChangeObserver) {
    // The folder is read again only while in the foreground and only when a lifecycle owner is
    // known.
    if (isInForeground()) {
      lifecycleOwner?.apply {
        observeFiles(this)
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(statusEvent: AdStatusChangedEvent) {
    // Only when applyAction returns true is the ad placement loaded, the grid emptied and the
    // folder read again.
    if (applyAction(view)) {
      findHandler(ViewBehavior::class, AdPlacementView::class)?.loadPlacement()
      view?.clearItems()
      lifecycleOwner?.apply {
        observeFiles(this)
      }
    }
  }

  fun refreshItems() {
    // Returns quietly when no view is attached or the current mode has no item list.
    val view = view ?: return
    val mode = state.viewModeSetting.viewMode.value
    val items = state.itemsByMode[mode] ?: return

    view.updateItems(mode, items)
  }

  fun updateMediaActions() {
    val fragment = view ?: return

    // The grid selection handler is registered once for modes in LAYOUT_MODES_A and removed for
    // any other mode. Switching modes therefore adds or drops the selection action mode.
    if (ViewModeTables.LAYOUT_MODES_A.contains(state.viewModeSetting.viewMode.value)) {
      val actionHost = getHandlers(SelectionActionMode::class)

      if (actionHost.isNullOrEmpty()) {
        registerItem(SelectionActionMode::class,
          GridSelectionHandler(context, fragment)
        )
      }
    }
    else {
      this.itemsByType.remove(SelectionActionMode::class)
    }
  }

  /** The grid's view, as the item handlers reach it. */
  val listView: SmartListView? get() = view

  /** The sort changed: the folder is read and sorted again. */
  fun refresh(owner: LifecycleOwner) {
    observeFiles(owner)
  }

  private fun stopWatching() {
    // The observer stays in state after stopping, and watchForFileChanges stops it again before
    // replacing it.
    state.observer?.stopWatching()
  }
}
