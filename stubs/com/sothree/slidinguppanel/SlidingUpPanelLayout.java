// Stand-in for the AndroidSlidingUpPanel library: the layout's panel is expanded or collapsed at once (no sliding), telling its listener.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps an expanded flag that expandPanel and collapsePanel switch at once, with one onPanelSlide
 * at offset 1 or 0, where the library animates through many offsets.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelSlideListener listener;
    private boolean expanded;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public boolean expandPanel() {
        expanded = true;
        if (listener != null) {
            listener.onPanelSlide(panel(), 1.0f);
            listener.onPanelExpanded(panel());
        }
        return true;
    }

    public boolean collapsePanel() {
        expanded = false;
        if (listener != null) {
            listener.onPanelSlide(panel(), 0.0f);
            listener.onPanelCollapsed(panel());
        }
        return true;
    }

    public boolean isPanelExpanded() {
        return expanded;
    }
}
