/*
 * Reads the cutout's bottom safe inset and discards the returned value.
 */
package app.compat2;

import android.view.DisplayCutout;

public final class DisplayCutoutHelper {
    public static void readSafeInsetBottom(DisplayCutout cutout) {
        cutout.getSafeInsetBottom();
    }
}
