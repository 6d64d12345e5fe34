/*
 * Sets the given HideBottomViewOnScrollBehavior's y field to null when an animation ends.
 */
package app.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public final class HideAnimatorListener extends AnimatorListenerAdapter {
    public final HideBottomViewOnScrollBehavior behavior;

    public HideAnimatorListener(final HideBottomViewOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // Animator also calls onAnimationEnd after a cancel, so this runs in that case too.
        behavior.y = null;
    }
}
