package prirelor.gmmp.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import prirelor.gmmp.core.BackgroundManager;

/**
 * View helpers of the player screens.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Gives the screen's root view the background chosen in the settings (album art, a picture or
     * the plain theme background).
     */
    public static void applyBackground(Activity activity, View rootView) {
        if (rootView != null) {
            BackgroundManager.getInstance().setBackground(rootView);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            ViewUtil.setBackgroundDrawable(view, drawable);
        }
    }
}
