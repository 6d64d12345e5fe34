package app.storage2

import app.callback3.IntProvider
import app.grid.GridState
import app.grid.StateProvider
import app.widgets.ListItem
import prirelor.gmmp.R
import optional.Preference2
import preferences.BooleanPreference

class FolderSelectState(val prefKey: String, val defaultFolders: Set<String>) : StateProvider, IntProvider {
  var pendingRefresh = false
  var scanRequested = false
  /**
   * Backed by a stored boolean preference, so the value persists beyond this instance. It defaults
   * to false.
   */
  var hasGoodLibrarySize: Boolean by BooleanPreference("scanner_hasGoodLibrarySize", false)
  val selectionState: GridState = GridState(1, false)

  override fun getState2(): GridState = selectionState
  /**
   * The preference is built on first access, keyed by prefKey, with defaultFolders as its
   * fallback.
   */
  val folderList: Lazy<Preference2<Set<String>>> = lazy {
    Preference2(prefKey, defaultFolders)
  }

  /** The line formats of a folder row. */
  val selectedFolders: ArrayList<ListItem> = ArrayList()
  var title = ""

  /**
   * The screen's transitions (BasePresenter.buildSnapshot): no shared element; the default enter
   * and exit transitions; one transition to wait for.
   */
  override fun getFirstValue(): Int? = null

  override fun getDefaultValue(): Int? = R.transition.screen_enter

  override fun getSecondValue(): Int? = R.transition.screen_exit

  override fun getPriority(): Int = 1

}
