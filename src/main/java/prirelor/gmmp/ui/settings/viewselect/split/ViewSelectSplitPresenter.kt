/*
 * Once the view exists, registers a StatusBarSplitBehavior for it under the LifecycleBehavior key,
 * on top of what the base view selection presenter does.
 */
package prirelor.gmmp.ui.settings.viewselect.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.settings.viewselect.ViewSelectPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

/**
 * Presenter for the split layout view selection screen.
 */
class ViewSelectSplitPresenter(context: Context, bundle: Bundle)
  : ViewSelectPresenter(context, bundle) {

  override fun onViewReady() {
    // A null view adds no behavior.
    view?.let {
      addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(it))
    }
  }
}
