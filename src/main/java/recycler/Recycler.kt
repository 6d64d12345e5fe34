package recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** A view with a list (RecyclerView). */
interface RecyclerHost {
    fun restorePosition(position: Int, context: Context)
    fun setScrollOffset(offset: Int)
    fun unbind()
    fun setAdapter(adapter: RecyclerView.Adapter<*>?)
}

/** Where a list was scrolled to: the first row and its offset in pixels. */
class ScrollState(var position: Int = 0, var offset: Int = 0)

/** The state of a list that keeps its scroll position. */
interface RecyclerState {
    val scrollState: ScrollState
}

/** Told when the user moved or removed rows of a list (drag and drop, swipe). */
interface DataChangeListener {
    fun onMove(fromPos: Int, toPos: Int) {}
    fun onRemove(position: Int) {}
}
