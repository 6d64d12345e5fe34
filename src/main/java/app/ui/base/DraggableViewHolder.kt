package app.ui.base

import android.view.View

/** A list row that can be dragged to a new place by its handle; null when the row has none. */
interface DraggableViewHolder {
    val dragHandleView: View?
}
