package prirelor.gmmp.ui.controller;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the mini player go to its gesture handling, bound by the view injector.
 */
public class PanelTouchListener implements View.OnTouchListener {
    private final DrawerUIController target;

    public PanelTouchListener(DrawerUIController$$ViewInjector injector, DrawerUIController target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return target.onGestureAreaTouch(view, event);
    }
}
