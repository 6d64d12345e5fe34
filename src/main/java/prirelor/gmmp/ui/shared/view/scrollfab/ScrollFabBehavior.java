/*
 * A CoordinatorLayout behaviour that hides a floating action button when content scrolls one way
 * and shows it when content scrolls back. onStartNestedScroll accepts only vertical touch scrolls.
 * onNestedScroll then reacts to the consumed deltas. suppressHide can block hiding but never
 * blocks showing.
 */
package prirelor.gmmp.ui.shared.view.scrollfab;

import app.helpers.LogTagged;
import interpolators.Interpolators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ScrollFabBehavior
        extends FloatingActionButton.Behavior
        implements LogTagged {
    /**
     * While true, forward scrolling leaves the button visible.
     */
    public boolean suppressHide;

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorlayout,
                        FloatingActionButton child,
                        View view,
                        int i, int j, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        FloatingActionButton fab = child;
        // i and j are the consumed x and y deltas. Visibility checks keep the button from being
        // hidden or shown again while it is already in that state. With mixed signs, such as i > 0
        // and j < 0, this first branch wins.
        if ((i > 0 || j > 0) && fab.getVisibility() == View.VISIBLE) {
            if (!suppressHide)
                fab.hide(Interpolators.DEFAULT);
        } else if ((i < 0 || j < 0) && fab.getVisibility() != View.VISIBLE) {
            fab.show();
        }
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View directTargetChild, View target, int nestedScrollAxes, int nestedScrollType) {
        // The axes must equal the vertical flag exactly, so a scroll that reports both axes is
        // rejected, and non-touch (fling) scrolls never reach onNestedScroll.
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL && nestedScrollType == ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }


    public ScrollFabBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
