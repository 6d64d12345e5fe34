/*
 * Presents the folder-select screen: it builds FolderSelectState from the fragment arguments,
 * registers menu, grid and backstack helpers once a view is attached, and reacts to lifecycle
 * changes. Folder picks from StorageMenuHandler come back through onFolderSelection, which adds
 * the folder's absolute path to the saved folder set. onStart pushes the title into the toolbar
 * and asks the view to refresh. onStop may start a full media scan after the scan-folder list was
 * edited.
 */
package app.storage2

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.ui.menu2.ActionHandler
import app.grid.GridRefresher
import app.helpers.ObservableUtils
import app.media2.MediaHelpers
import app.menu.MenuUpdater
import app.menu2.MenuHost
import contextmenu.ContextMenuBehavior as SearchMenuHandler
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel as GridViewModel
import app.ui.menu2.PlaylistMenuHandler
import albumart.search.SearchHelpers
import prirelor.gmmp.R
import misc.AppCallbacks
import java.io.File

class FolderSelectViewModel(context: Context, arguments: Bundle) : BasePresenter<FolderBrowserView>(context) {

  /**
   * Copies the current set, adds the path and assigns the copy back rather than editing the stored
   * set in place. For example, {"/a"} plus /sdcard/b gives {"/a", "/sdcard/b"}, while picking /a
   * again leaves the contents unchanged.
   */
  private fun onFolderSelection(file: File) {
    val listPreference = state.folderList.value
    val preference = listPreference.value.toMutableSet()
    preference.add(file.absolutePath)
    listPreference.value = preference
  }

  class Factory : PresenterViewModel<FolderSelectViewModel>()

  /**
   * Missing arguments fall back to an empty preference key and an empty default set.
   */
  val state: FolderSelectState = FolderSelectState(
    arguments.getString("folderSelect_prefKey", ""),
    (arguments.getStringArrayList("folderSelect_prefDefaults") ?: emptyList()).toSet()
  ).apply {
    val labelFormat = SearchHelpers.createLabeled(0, "<wrap><align=left><typeface=sans-serif><size=16>%fp%")
    /**
     * The same label item instance is added four times.
     */
    selectedFolders.addAll(listOf(
      labelFormat,
      labelFormat,
      labelFormat,
      labelFormat,
    ))
    title = arguments.getString("folderSelect_title", "")
  }

  override fun subscribeObservers(owner: LifecycleOwner) {
    super.subscribeObservers(owner)
    // Reading folderList.value here creates the lazy preference. The view refreshes whenever that
    // preference emits; bound on each start, once the list view exists to show the folders.
    ObservableUtils.subscribeWith(AppCallbacks.createController(
      owner,
      state.folderList.value
    ), app.functions.ActionHandler(this, 6))
  }

  override fun onStart(owner: LifecycleOwner) {
    view?.toolbar?.let {
      it.title = state.title
    }
    view?.refreshView()
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    // Scan folders were edited: start a full scan unless the library size is known to be good
    if (state.prefKey == "scanner_scanFolders" && state.scanRequested) {
      if (!state.hasGoodLibrarySize) {
        MediaHelpers.startScan(context, "full_scan")
      }
    }
  }

  override val layoutResId: Int
    get() = R.layout.folder_select

  override fun initialize() {
    super.initialize()
    // If no view is attached at this point, none of the handlers is registered.
    view?.let {
      registerItem(MenuHost::class, StorageMenuHandler(context, state, ::onFolderSelection))
      registerItem(GridViewModel::class, MenuUpdater(this, it))
      registerItem(GridViewModel::class, GridRefresher(context, it, state))
      registerItem(
        SearchMenuHandler::class,
        SearchMenuHandler(
          context,
          R.menu.menu_gm_context_folder_select
        )
      )
      registerItem(ActionHandler::class, PlaylistMenuHandler(state))
      registerItem(GridViewModel::class, BackstackStore(state))
    }
  }

}
