package dnd

import io.reactivex.rxjava3.core.Observable
import recycler.DataChangeListener
import recycler.RecyclerState

/** The rows that may be dragged, as their source says: each event tells whether dragging is on. */
class DragSource(val events: Observable<Any>)

/** A list state whose rows can be reordered by dragging. */
interface DnDRecyclerState : RecyclerState {
    val source: DragSource?
}

/** A list that can turn drag and drop on. */
interface WithDnDRecycler {
    fun enableDnD(listener: DataChangeListener, draggable: Boolean, reorderable: Boolean)
}
