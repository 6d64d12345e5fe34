package menuhost

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import pd.MenuBehavior

/** The menu items a host adds to the toolbar (registered under MenuBehavior). */
open class HostMenuBehavior(val menuRes: Int = 0) : MenuBehavior {
    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        if (menuRes != 0) inflater.inflate(menuRes, menu)
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean = false
}
