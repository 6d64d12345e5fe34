/*
 * Runs a one-shot animator that moves the navigation icon's progress between 0 and 1 over the
 * given duration, frame by frame.
 */
package prirelor.gmmp.util;

import android.animation.ValueAnimator;

import prirelor.gmmp.widgets.NavigationIconDrawable;

/**
 * Animates the toolbar's navigation icon between the menu (0) and the back arrow (1).
 */
public class PanelAnimator {
    private PanelAnimator() {
    }

    public static void animateIcon(final NavigationIconDrawable icon, boolean toArrow, int durationMillis) {
        if (icon == null) {
            return;
        }
        // The end values are fixed rather than read from the icon, so each call jumps to 0 or 1
        // first, even if the icon was midway.
        ValueAnimator animator = toArrow ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> icon.setProgress((Float) animation.getAnimatedValue()));
        animator.start();
    }
}
