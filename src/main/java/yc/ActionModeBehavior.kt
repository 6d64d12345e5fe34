package yc

import androidx.appcompat.view.ActionMode
import ke.ObservableItem
import xc.MenuItemBehavior

/**
 * The multi-selection (action mode) of a list: rows selected while it is on, and the action mode
 * itself once StartActionModeEvent has opened it.
 */
abstract class ActionModeBehavior<T : Any> : MenuItemBehavior {
    var actionMode: ActionMode? = null

    val selected: MutableList<ObservableItem> = ArrayList()

    /** Adds the row to the selection, or takes it out when it is there. */
    open fun select(item: ObservableItem) {
        if (!selected.remove(item)) {
            selected.add(item)
        }
        actionMode?.invalidate()
        if (selected.isEmpty()) {
            finish()
        }
    }

    /** Ends the action mode and clears the selection. */
    open fun finish() {
        selected.clear()
        actionMode?.let {
            actionMode = null
            it.finish()
        }
    }

    override fun onDetach() = finish()
}
