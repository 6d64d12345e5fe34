package rd

import android.view.MenuItem
import android.widget.PopupMenu
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem

/** See contextmenu.ContextMenuBehavior. */
typealias ContextMenuBehavior = contextmenu.ContextMenuBehavior

/**
 * Answers the choice made in a list-style context menu (ShowMenuDialogEvent): the chosen entry
 * of [items] is handed to the presenter with the row it was shown for.
 */
class ContextMenuCallback(
    val onItemSelected: (ContextMenuObservableItem, MenuItem) -> Boolean,
    val item: ContextMenuObservableItem,
    val items: List<MenuItem>
) : (MaterialDialog, Int, CharSequence) -> Unit {
    /** The list dialog's selection: the entry at [index] was chosen. */
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        onItemChosen(index)
    }

    /** The entry at [index] was chosen; false when it is out of range or was not handled. */
    fun onItemChosen(index: Int): Boolean {
        val menuItem = items.getOrNull(index) ?: return false
        return onItemSelected(item, menuItem)
    }

    fun onItemChosen(menuItem: MenuItem): Boolean = onItemSelected(item, menuItem)
}

/** Hands the item chosen in a row's popup menu to the presenter with the row. */
class ContextMenuClickListener(
    val item: ContextMenuObservableItem,
    val onItemSelected: (ContextMenuObservableItem, MenuItem) -> Boolean
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean = onItemSelected(item, menuItem)
}
