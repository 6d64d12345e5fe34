package app.background;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import app.device.DeviceInfo;

/**
 * Replaces the palette's radial layers with a plain two-stop linear gradient from the primary to
 * the secondary colour, topped by the shared noise texture. Each call clears the shared cache slot
 * and builds anew, so nothing is reused between calls.
 */
public final class DarkPaletteBackgroundLoader extends PaletteBackgroundLoader {

    @Override
    public final Drawable createPaletteBackground(final Context context, int primaryColor, int secondaryColor) {
        BackgroundCache.cachedKey = "";
        BackgroundCache.cachedLayers = null;

        // The direction follows DeviceInfo.horizontalGradient, the same switch
        // DarkBackgroundLoader uses.
        GradientDrawable gradientDrawable = new GradientDrawable(
                DeviceInfo.horizontalGradient ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        primaryColor,
                        secondaryColor
                }
        );

        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        return new LayerDrawable(
                new Drawable[]{
                        gradientDrawable,
                        BackgroundCache.getBlankDrawable(context)
                }
        );
    }

}
