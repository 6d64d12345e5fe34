/*
 * Static wrappers that mark a View as an accessibility heading and set a window's display-cutout
 * layout mode.
 */
package app.compat2;

import android.view.View;
import android.view.WindowManager;

public final class ViewHelper {
    public static void markAsHeading(View view) {
        view.setAccessibilityHeading(true);
    }

    public static void enableCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = 1;
    }
}
