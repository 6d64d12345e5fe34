package app.ui.callbacks

import app.grid.GridScreen
import app.lifecycle.DestroyObservableOwner
import app.ui.base.RecyclerSelectableAdapter

import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.grid2.AdRecyclerInfo
import app.ui.base.BasePresenter
import app.ui.tracklist.TrackListAdapter
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

/**
 * A screen that shows its rows in a grid list whose rows can be dragged (an item touch helper),
 * and that is told which range of rows is visible.
 */
interface RangeHolder {
    val isLandscape: Boolean
    val supportsSelection: Boolean
    var adapter: TrackListAdapter?
    var layoutManager: SafeGridLayoutManager?
    var spanState: AdRecyclerInfo
    val recyclerView: RecyclerView
    val mainStatusBar: View
    var itemTouchHelper: ItemTouchHelper?

    fun getToolbarView(): View
    fun getContentView(): View

    /** The rows first..last are now visible. */
    fun onSpanRangeChanged(first: Int, last: Int)

    /**
     * Puts adapter on the list: a swap when the list had an adapter before (the old views are
     * recycled), otherwise a plain set; the saved scroll state, if given, is restored.
     */
    fun setupAdapter(presenter: BasePresenter<*>?, adapter: RecyclerView.Adapter<*>, swap: Boolean, scrollState: Parcelable?) {
        val list = recyclerView
        layoutManager?.let { if (list.layoutManager !== it) list.layoutManager = it }
        if (swap) {
            list.swapAdapter(adapter, true)
        } else {
            list.adapter = adapter
        }
        scrollState?.let { list.layoutManager?.onRestoreInstanceState(it) }
        // The rows' taps and buttons go to the presenter until the screen's view is destroyed.
        if (presenter != null && adapter is RecyclerSelectableAdapter<*>) {
            GridScreen.GridScreenHelper.subscribePagedStreams(null, presenter, adapter, (this as DestroyObservableOwner).destroyTrigger)
        }
    }

    /** Lays the list out with spanCount columns. */
    fun updateSpanState(spanCount: Int) {
        layoutManager?.spanCount = spanCount
    }
}
