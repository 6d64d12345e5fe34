package app.paging;

import android.animation.Animator;
import android.view.View;

/**
 * The state of a fast scroller's thumb as ScrollerRunnable (kind 0) hides it: whether it is being
 * dragged, the running hide animation, the distance it slides out, its list view and its current
 * horizontal offset.
 */
public final class FastScroller {
    public boolean dragging;
    public Animator hideAnimator;
    public int hideOffset;
    public final View recyclerView;
    private int offsetX;

    public FastScroller(View recyclerView, int hideOffset) {
        this.recyclerView = recyclerView;
        this.hideOffset = hideOffset;
    }

    /** Called by the hide animation (ObjectAnimator "offsetX"). */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        recyclerView.invalidate();
    }

    public int getOffsetX() {
        return offsetX;
    }
}
