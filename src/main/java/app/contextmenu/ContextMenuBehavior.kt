package app.contextmenu

import android.content.Context
import android.view.Menu
import app.list.ListItem
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem

/**
 * The context menu a screen shows for a row: the menu resource (or one picked per row by
 * [menuResSelector]), an optional step that adjusts the inflated menu for the row, whether the
 * common song items follow, and an optional title. BasePresenter shows it as a popup on the row's
 * button, or posts its items in a ContextMenuEvent on browse screens.
 */
open class ContextMenuBehavior @JvmOverloads constructor(
    val context: Context,
    val menuRes: Int,
    val menuResSelector: ((ContextMenuObservableItem) -> Int?)? = null,
    onPrepareMenu: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    val includeSongMenu: Boolean = false,
    val title: String? = null
) : ListItem {
    val menuPreparer: ((ContextMenuObservableItem, Menu) -> Unit)? = onPrepareMenu
}
