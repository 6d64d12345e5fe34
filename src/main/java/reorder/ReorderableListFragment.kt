package reorder

import androidx.recyclerview.widget.ItemTouchHelper

/** A list screen whose rows can be dragged into a new order through its ItemTouchHelper. */
interface ReorderableListFragment {
    /** The touch helper attached to the list, or null before the list is built. */
    fun getTouchHelper(): ItemTouchHelper?
}
