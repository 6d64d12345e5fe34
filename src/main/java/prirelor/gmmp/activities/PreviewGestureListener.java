package prirelor.gmmp.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touches on the theme preview: a tap draws the preview again with the theme, a double tap closes
 * it.
 */
public class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ThemePreviewActivity activity;

    public PreviewGestureListener(ThemePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.refreshPreview();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        activity.finish();
        return true;
    }
}
