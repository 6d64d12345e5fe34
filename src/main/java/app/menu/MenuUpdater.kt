/*
 * Rebuilds the toolbar's options menu from the host presenter when the lifecycle starts. loadAds
 * attaches the host to the view using the two flags.
 */
package app.menu

import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel
import app.helpers.MenuHelper
import app.menu2.MenuHost
import app.ui.base.BasePresenter
import com.afollestad.aesthetic.views.AestheticToolbar

class MenuUpdater(
  val host: BasePresenter<*>,
  val activity: ScrollableView,
  val includeSubmenus: Boolean = true,
  val replaceMenu: Boolean = false
) : BaseAdViewModel() {

  fun updateMenu() {
    val toolbar = activity.toolbar
    // Rebuild only when the menu is empty or every menu handler allows it
    if (  toolbar.menu.size() == 0
      || host.getHandlers(MenuHost::class)?.all { (it as MenuHost).isSearchEnabled } != false
    ) {
      val inflater = activity.menuInflater
      // The menu is cleared before the host fills it, so items are not added twice; duplicate
      // submenus are merged afterwards.
      toolbar.menu.run { clear(); host.createOptionsMenu(this, inflater) }
      MenuHelper.mergeDuplicateSubMenus(toolbar.menu)
      if (toolbar is AestheticToolbar) {
        toolbar.onMenuUpdated()
      }
    }
  }


  override fun loadAds() {
    activity.attachMenuHost(host, includeSubmenus, replaceMenu)
  }

  override fun onStart(owner: LifecycleOwner) {
    updateMenu()
  }
}
