package app.storage2

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.files.LocalFile
import app.grid.GridRefresher
import app.media2.MediaHelpers
import app.menu.MenuUpdater
import app.menu2.MenuHost
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel
import albumart.search.SearchHelpers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import prirelor.gmmp.R
import java.io.File

/**
 * Presenter of the folder list of one setting (the arguments name it): shows the folders stored
 * under "folderSelect_prefKey" and adds the ones chosen from the menu. Leaving the scan folder
 * list after changing it starts a full scan unless the library size is known to be good.
 */
class FolderSelectViewModel(context: Context, arguments: Bundle) : BasePresenter<FolderBrowserView>(context) {

  /**
   * The stored set is copied and then reassigned, not changed in place, so the preference sees a
   * new value. An already listed path leaves the set unchanged.
   */
  private fun onFolderSelection(file: File) {
    val listPreference = state.folderList.value
    val folders = listPreference.value.toMutableSet()
    folders.add(file.absolutePath)
    listPreference.value = folders
  }

  class Factory : PresenterViewModel<FolderSelectViewModel>()

  /**
   * Missing arguments give an empty key and title and no default folders.
   */
  val state: FolderSelectState = FolderSelectState(
    arguments.getString("folderSelect_prefKey", ""),
    (arguments.getStringArrayList("folderSelect_prefDefaults") ?: emptyList()).toSet()
  ).apply {
    // One line per folder row, its path.
    selectedFolders.add(SearchHelpers.createLabeled(0, "<wrap><align=left><typeface=sans-serif><size=16>%fp%"))
    title = arguments.getString("folderSelect_title", "")
  }

  override val layoutResId: Int
    get() = R.layout.folder_select

  /**
   * The folder list is shown whenever the stored set changes, sorted by path. The first value is
   * the list as stored; a later one means the folders were edited.
   */
  override fun bindObservers(owner: LifecycleOwner) {
    super.bindObservers(owner)
    state.folderList.value.asObservable()
      .observeOn(AndroidSchedulers.mainThread())
      .autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
      .subscribe { folders ->
        val files = ArrayList(folders.sorted().map { LocalFile(File(it), null) })
        view?.showFolders(files, state.selectedFolders)
        if (state.pendingRefresh) {
          state.scanRequested = true
        } else {
          state.pendingRefresh = true
        }
      }
  }

  override fun onStart(owner: LifecycleOwner) {
    view?.toolbar?.title = state.title
    view?.refreshView()
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    // Scan folders were edited: start a full scan unless the library size is known to be good.
    if (state.prefKey == "scanner_scanFolders" && state.scanRequested) {
      state.scanRequested = false
      if (!state.hasGoodLibrarySize) {
        MediaHelpers.startScan(context, "full_scan")
      }
    }
  }

  /** Handlers are registered only while a view is attached. */
  override fun onViewSet() {
    val view = view ?: return
    registerItem(MenuHost::class, StorageMenuHandler(context, state) { file -> onFolderSelection(file) })
    registerItem(BaseAdViewModel::class, MenuUpdater(this, view))
    registerItem(BaseAdViewModel::class, GridRefresher(context, view, state))
    registerItem(BaseAdViewModel::class, BackstackStore(state))
  }
}
