package app.ui.menu3

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.ui.main.NavigateBackEvent

/**
 * The toolbar's own item of a screen: the home (up) button goes back as the back key would. It
 * adds no items to the menu.
 */
class DefaultMenuHandler : MenuHost {

    override fun isSearchEnabled(): Boolean = false

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean = true

    override fun onItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != android.R.id.home) {
            return false
        }
        EventBus.getDefault().post(NavigateBackEvent())
        return true
    }
}
