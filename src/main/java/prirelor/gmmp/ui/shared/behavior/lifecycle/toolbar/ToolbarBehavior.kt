/*
 * Rebuilds the toolbar menu through the presenter when the owner starts, and sets up the title and
 * subtitle on resume. A rebuild clears the menu, lets the presenter fill it, tints the items and
 * notifies a themed toolbar.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar

import androidx.lifecycle.LifecycleOwner
import appbar.ToolbarHost
import com.afollestad.aesthetic.views.AestheticToolbar
import extensions.tint
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import pd.MenuBehavior

class ToolbarBehavior(
  private val presenter: BasePresenter<*>,
  private val host: ToolbarHost,
  private val showTitle: Boolean = true,
  private val showSubtitle: Boolean = false,
  private val showSpinner: Boolean = false
) : LifecycleBehavior() {

  fun refreshMenu() {
    val toolbar = host.toolbar()
    val menu = toolbar.menu
    val inflater = host.getMenuInflater()

    // Have all menu behaviors be ready to change menu
    if (menu.size() != 0
        && presenter.getBehaviors(MenuBehavior::class)?.any { !(it as MenuBehavior).isReady } == true) {
      // The rebuild is skipped only when the menu already has items and some menu behavior is not
      // ready. An empty menu, or a null behavior list, lets it proceed.
      return
    }

    menu.clear()
    presenter.createOptionsMenu(menu, inflater)
    menu.tint()
    if (toolbar is AestheticToolbar) {
      toolbar.onMenuUpdated()
    }
  }

  override fun onStart(owner: LifecycleOwner) {
    refreshMenu()
  }

  override fun onResume() {
    host.setup(presenter, showTitle, showSubtitle)
  }
}
