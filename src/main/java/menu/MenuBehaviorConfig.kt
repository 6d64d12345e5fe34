package menu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import pd.MenuBehavior

/**
 * An options-menu behavior built from a menu resource and the action of each item id; [onPrepare]
 * may hide or change items each time the menu is built.
 */
open class MenuBehaviorConfig(
    val menuResId: Int,
    val menuItemActions: Map<Int, () -> Any?>,
    val onPrepare: (Menu.() -> Unit)?
) : MenuBehavior {

    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(menuResId, menu)
        onPrepare?.invoke(menu)
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean {
        val action = menuItemActions[itemId] ?: return false
        action()
        return true
    }
}
