package pd

import android.content.Context
import android.view.MenuItem
import ke.ObservableItem
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import xc.MenuItemBehavior

/**
 * What a list does with a tapped row (onItemSelected) and with an entry of a row's context menu
 * (onContextMenuItemSelected); true when it handled it, which stops the other behaviors.
 */
interface SelectionBehavior : MenuItemBehavior {
    fun onItemSelected(context: Context, item: ObservableItem): Boolean = false

    fun onContextMenuItemSelected(context: Context, item: ContextMenuObservableItem, menuItem: MenuItem): Boolean = false
}
