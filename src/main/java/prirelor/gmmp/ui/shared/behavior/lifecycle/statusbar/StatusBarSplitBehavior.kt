/*
 * On resume, hides the host's status bar whenever split mode is on, on any device type. It never
 * makes the bar visible again.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar

import android.view.View
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import settings.UiSettings
import statusbar.StatusBarHost

class StatusBarSplitBehavior(private val view: StatusBarHost) : LifecycleBehavior() {

  override fun onResume() {
    if (UiSettings.isSplit) {
      view.statusBarView().visibility = View.GONE
    }
  }
}
