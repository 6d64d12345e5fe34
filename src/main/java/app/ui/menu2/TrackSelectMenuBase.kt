package app.ui.menu2

import android.view.MenuItem
import prirelor.gmmp.R

/**
 * A row handler whose menu also holds the list actions (play, play next, enqueue, add to
 * playlist: the items of the selection menus). [indexOfMenuItem] gives such an item's action
 * slot, as SelectionActionMode numbers them, or -1 for any other item.
 */
abstract class TrackSelectMenuBase : ActionHandler() {
    fun indexOfMenuItem(item: MenuItem): Int = when (item.itemId) {
        R.id.selection_action_0 -> 0
        R.id.selection_action_1 -> 1
        R.id.selection_action_2 -> 2
        R.id.selection_action_5 -> 5
        else -> -1
    }
}
