package app.contextmenu

import android.view.MenuItem
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem

/**
 * Runs the choice of one of [menuItems] for [item] through [onItemSelected], which answers whether
 * the choice was handled.
 */
class ContextMenuCallback(
    val onItemSelected: (ContextMenuObservableItem, MenuItem) -> Boolean,
    val item: ContextMenuObservableItem,
    val menuItems: List<MenuItem>
) {
    /** Selects the item at [index]; an index outside the list is not handled. */
    fun select(index: Int): Boolean {
        val menuItem = menuItems.getOrNull(index) ?: return false
        return onItemSelected(item, menuItem)
    }
}
