/*
 * Adds a status bar split behavior to the search presenter's lifecycle behaviors once the view is
 * ready, but only when a view exists.
 */
package prirelor.gmmp.ui.search.split

import android.content.Context
import prirelor.gmmp.ui.search.SearchPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class SearchSplitPresenter(context: Context) : SearchPresenter(context) {
  override fun onViewReady() {
    view?.let {
      addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(it))
    }
  }
}
