package app.paging;

import android.animation.Animator;
import android.view.View;

/**
 * The state of a fast scroller's thumb as ScrollerRunnable (kind 0) hides it: whether it is being
 * dragged (n), the running hide animation (o), the distance it slides out (d), its list view (a)
 * and its current horizontal offset.
 */
public final class FastScroller {
    public boolean n;
    public Animator o;
    public int d;
    public final View a;
    private int offsetX;

    public FastScroller(View recyclerView, int hideOffset) {
        this.a = recyclerView;
        this.d = hideOffset;
    }

    /** Called by the hide animation (ObjectAnimator "offsetX"). */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        a.invalidate();
    }

    public int getOffsetX() {
        return offsetX;
    }
}
