/*
 * Holds the folder-select screen's state: flags for refresh and scan requests, the saved folder
 * set under prefKey, the selected list items and the title. It also supplies the resource ids and
 * mode that the empty view reads.
 */
package app.storage2

import app.callback3.EmptyViewSource as IntProvider
import app.grid.GridState
import app.grid.SelectionStateProvider as StateProvider
import app.support.CommonUtils
import optional.Preference2
import preferences.BooleanPreference
import app.widgets.ListItem as Reference
import prirelor.gmmp.R

class FolderSelectState(val prefKey: String, val defaultFolders: Set<String>) : StateProvider, IntProvider {
  var pendingRefresh = false
  var scanRequested = false
  var hasGoodLibrarySize: Boolean by BooleanPreference("scanner_hasGoodLibrarySize", false)
  override val selectionState: GridState = GridState(1, false)
  /**
   * The preference is only created on first access of value. Its defaults are copied into a new
   * mutable set, so defaultFolders itself is never changed.
   */
  val folderList: Lazy<Preference2<MutableSet<String>>> = CommonUtils.newLazyState({
    Preference2<MutableSet<String>>(
      prefKey,
      defaultFolders.toMutableSet()
    )
  })
  val selectedFolders: ArrayList<Reference> = ArrayList()
  var title = ""

  override val emptyIcon: Int?
    get() = null

  override val emptyTitle: Int?
    get() = R.transition.screen_exit

  override val emptyText: Int?
    get() = R.transition.screen_enter

  override val emptyMode: Int
    get() = 1

}
