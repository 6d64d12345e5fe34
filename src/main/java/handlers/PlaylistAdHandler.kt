package handlers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.grid.GridRefresher
import app.playlist.PlaylistDetailsPrefs
import app.playlist.PlaylistView
import app.playlist.QueueAdapter
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import recycler.ItemEditListener

/**
 * The drag handler of playlist details: it lays the list out (GridRefresher) and lets a row be dragged by its
 * handle (the view modes that show one, the adapter's pendingCallbacks) to a new place and, when [swipeEnabled],
 * swiped away. Each step shows the row in its new place (the view's moveItem); the drop moves the entry in the
 * playlist ([listener].onItemMoved), a swipe removes it ([listener].onItemRemoved). It follows the adapter that the
 * presenter builds on each start of the screen.
 */
class PlaylistAdHandler(
    context: Context,
    private val view: PlaylistView,
    state: PlaylistDetailsPrefs,
    private val listener: ItemEditListener,
    private val swipeEnabled: Boolean
) : GridRefresher(context, view, state) {

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean = false

        override fun getMovementFlags(list: RecyclerView, row: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, if (swipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0)

        override fun onMove(list: RecyclerView, row: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            view.moveItem(row.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(row: RecyclerView.ViewHolder, direction: Int) = listener.onItemRemoved(row.bindingAdapterPosition)

        override fun clearView(list: RecyclerView, row: RecyclerView.ViewHolder) {
            super.clearView(list, row)
            val adapter = view.adapter as? QueueAdapter ?: return
            val move = adapter.selectionRange ?: return
            adapter.selectionRange = null
            listener.onItemMoved(move.first, move.second)
        }
    })

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val adapter = view.adapter as? QueueAdapter ?: return
        touchHelper.attachToRecyclerView(view.recyclerView)
        adapter.pendingCallbacks.autoDispose(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_STOP))
            .subscribe { touchHelper.startDrag(it) }
    }
}
