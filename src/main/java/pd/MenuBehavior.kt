package pd

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.list.ListItem
import xc.MenuItemBehavior

/**
 * The key and the contract of the options-menu behaviors of a screen: each adds its items when the
 * menu is built, and is offered every selected item until one of them handles it.
 */
interface MenuBehavior : MenuItemBehavior, ListItem {
    fun inflateMenu(menu: Menu, inflater: MenuInflater)

    /** @return true when the item was handled */
    fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean

    /** Whether the behavior may change the menu now (toolbars wait for every behavior). */
    val isReady: Boolean
        get() = true
}
