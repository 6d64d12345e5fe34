/*
 * On resume, hides the status bar view from the provider, but only on a tablet in split mode.
 * Otherwise its visibility is left unchanged.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar

import android.view.View
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import screens.StatusBarHostProvider
import settings.UiSettings
import statusbar.StatusBarHost

class StatusBarBehavior(providerView: StatusBarHostProvider) : LifecycleBehavior() {

  private val view: StatusBarHost = providerView

  override fun onResume() {
    if (UiSettings.isTablet && UiSettings.isSplit) {
      // GONE also frees the bar's layout space.
      view.statusBarView().visibility = View.GONE
    }
  }
}
