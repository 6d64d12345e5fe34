package contextmenu

import android.content.Context
import android.view.Menu
import androidx.annotation.MenuRes
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import xc.MenuItemBehavior

/**
 * The context menu of a list's rows: the menu resource (or one per row, menuResProvider), an
 * optional preparer that hides or changes items for the row, an optional title (list-style
 * menus), and whether a "select" entry that starts the action mode is added.
 *
 * The screens name the preparer differently (onPrepareMenu, onCreate, filterMenu, menuAdapter,
 * referenceMenu, contextMenuFilter, onMenuReady, menuFilter, onPrepareContextItem, regenerateFilter) and the menu
 * menuRes or menuId: all are taken here.
 */
class ContextMenuBehavior(
    val context: Context,
    @MenuRes menuRes: Int = 0,
    menuPreparer: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    val title: String? = null,
    val showSelectOption: Boolean = false,
    val menuResProvider: ((ContextMenuObservableItem) -> Int)? = null,
    @MenuRes menuId: Int = 0,
    onPrepareMenu: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    onCreate: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    filterMenu: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    menuAdapter: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    referenceMenu: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    contextMenuFilter: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    onMenuReady: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    menuFilter: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    onPrepareContextItem: ((ContextMenuObservableItem, Menu) -> Unit)? = null,
    regenerateFilter: ((ContextMenuObservableItem, Menu) -> Unit)? = null
) : MenuItemBehavior, app.list.ListItem {

    @MenuRes
    val menuRes: Int = if (menuRes != 0) menuRes else menuId

    val menuPreparer: ((ContextMenuObservableItem, Menu) -> Unit)? = menuPreparer ?: onPrepareMenu
        ?: onCreate ?: filterMenu ?: menuAdapter ?: referenceMenu ?: contextMenuFilter ?: onMenuReady
        ?: menuFilter ?: onPrepareContextItem ?: regenerateFilter
}
