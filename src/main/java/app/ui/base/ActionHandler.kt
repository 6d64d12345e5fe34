package app.ui.base

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.grid.GridCallback
import app.ui.callbacks.RangeHolder
import app.viewmodel.BaseAdViewModel
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

/**
 * Lets the rows of a screen's list be dragged into a new order and, when [swipeEnabled], swiped
 * away. A drag reports each step to [callback].onMove(from, to), a swipe reports the row to
 * [callback].onSpanChanged(position), and the end of a drag calls [callback].onLayoutReset().
 * The touch helper is attached to the screen's list when the presenter's view is attached
 * (BasePresenter.pauseObservers, once per created view) and is handed to the screen, so that its
 * rows' drag handles can use it; it is detached with the view (resumeObservers).
 * [state] is the list's state, kept for the rows it describes. The list is given its layout with the
 * touch helper.
 */
class ActionHandler(
    val context: Context,
    val view: RangeHolder,
    val state: Any,
    val callback: GridCallback,
    val swipeEnabled: Boolean
) : BaseAdViewModel() {

    private var attachedTo: RecyclerView? = null

    private val touchCallback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
            val swipeFlags = if (swipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false
            }
            callback.onMove(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                callback.onSpanChanged(position)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            callback.onLayoutReset()
        }
    }

    override fun onPause() {
        val list = view.recyclerView
        // The rows are laid out one per line; the layout goes with the view (onResume).
        if (view.layoutManager == null) view.layoutManager = SafeGridLayoutManager(1)
        if (list.layoutManager !== view.layoutManager) list.layoutManager = view.layoutManager
        if (attachedTo !== list) {
            val helper = ItemTouchHelper(touchCallback)
            helper.attachToRecyclerView(list)
            view.itemTouchHelper = helper
            attachedTo = list
        }
    }

    override fun onResume() {
        view.layoutManager = null
        view.itemTouchHelper?.attachToRecyclerView(null)
        view.itemTouchHelper = null
        attachedTo = null
    }
}
