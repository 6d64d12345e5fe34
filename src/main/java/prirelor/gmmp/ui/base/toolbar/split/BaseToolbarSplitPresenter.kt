/*
 * Extends the base toolbar presenter, passing an empty Bundle when no saved state is given, and
 * once the view is ready registers a status-bar split behavior under the lifecycle-behavior key.
 */
package prirelor.gmmp.ui.base.toolbar.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.base.toolbar.BaseToolbarPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class BaseToolbarSplitPresenter(context: Context, savedState: Bundle?)
  : BaseToolbarPresenter(context, savedState ?: Bundle()) {

  override fun onViewReady() {
    view?.also { view ->
      addBehavior(LifecycleBehavior::class,
          StatusBarSplitBehavior(view))
    }
  }
}
