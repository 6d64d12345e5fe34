package prirelor.gmmp.ui.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the mini player: a tap or an upward fling opens now playing; a sideways fling skips
 * to the next or previous track.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final DrawerUIController controller;

    public GestureListener(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (controller.slidingEnabled) {
            controller.hidePlayerPanel();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                controller.onClickMiniNext();
            } else {
                controller.onClickMiniPrevious();
            }
            return true;
        }
        if (velocityY < 0 && controller.slidingEnabled) {
            controller.hidePlayerPanel();
            return true;
        }
        return false;
    }
}
