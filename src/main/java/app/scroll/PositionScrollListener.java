/*
 * Turns RecyclerView scroll callbacks into ListPreloader.onScroll calls for
 * DelegatingScrollListener. Each onScrolled reads the first visible position, a visible count and
 * the item count. It forwards them only if one differs from the last forwarded values, which the
 * three public fields hold.
 */
package app.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

/**
 * Provide callback when the visible range or the item count changes.
 */

public final class PositionScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Starting at -1 makes the first onScrolled forward unless all three readings are also -1.
     */
    public int lastFirstPosition = -1;
    public int lastVisibleCount = -1;
    public int lastItemCount = -1;

    public final ListPreloader listener;

    public PositionScrollListener(ListPreloader listener) {
        this.listener = listener;
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView view, final int scrollState) {
        // Scroll state changes are not forwarded.
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        // Throws ClassCastException unless the layout manager is a LinearLayoutManager or a
        // subclass of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Comes out one less than the rows shown: rows 3 to 7 give 4.
        int visibleCount = Math.abs(firstVisibleItem - layoutManager.findLastVisibleItemPosition());
        int itemCount = view.getAdapter().getItemCount();

        if (firstVisibleItem != lastFirstPosition || visibleCount != lastVisibleCount || itemCount != lastItemCount) {
            // No AbsListView exists here, so null is passed in its place.
            listener.onScroll(null, firstVisibleItem, visibleCount, itemCount);

            lastFirstPosition = firstVisibleItem;
            lastVisibleCount = visibleCount;
            lastItemCount = itemCount;
        }
    }
}
