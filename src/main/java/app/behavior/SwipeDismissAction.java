/*
 * ViewAction that dismisses a view at once, without animation, through a SwipeDismissBehavior. It
 * shifts the view a full width sideways, hides it and notifies the dismiss listener.
 */
package app.behavior;

import action.ViewAction;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissAction implements ViewAction {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAction(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Returns true, moves the view and tells the behavior's dismiss listener only when behavior.Y
     * accepts it. Otherwise the view is untouched.
     */
    @Override
    public final boolean perform(View child) {
        boolean canSwipe = behavior.Y(child);
        if (canSwipe) {
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = child.getLayoutDirection() == 1;
            int dir = behavior.t;
            int old = dir;
            // Moves left when behavior.t is 0 in RTL or 1 in LTR. For example, width 300 with t 1
            // in LTR gives an offset of -300, and every other case gives +300.
            boolean dismiss = old == 0 && isRtl || old == 1 && !isRtl;
            int fxDist = dismiss ? -child.getWidth() : child.getWidth();
            child.offsetLeftAndRight(fxDist);
            child.setAlpha(0f);
            SwipeDismissBehavior.OnDismissListener listener = behavior.getListener();
            if (listener != null) {
                listener.onDismiss(child);
            }
            return true;
        }
        return false;
    }
}
