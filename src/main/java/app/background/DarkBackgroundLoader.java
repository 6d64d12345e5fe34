package app.background;

import static app.compat.MiscUtilsKt.withAlpha;

import app.device.DeviceInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Replaces the random gradient with a fixed black fade plus the shared noise texture, ignoring the
 * artwork path. Every call clears the shared cache slot and builds a new drawable, so it never
 * returns a cached one.
 */
final public class DarkBackgroundLoader extends BackgroundLoader {

    @Override
    public final Drawable createGradientBackground(final Context context, final String artworkPath) {
        // Clearing here also means a BackgroundLoader or PaletteBackgroundLoader call that comes
        // after this one cannot reuse the background it cached earlier.
        BackgroundCache.cachedKey = "";
        BackgroundCache.cachedLayers = null;

        // Five evenly spaced stops keep the first half clear, reach 80% black at three quarters
        // and full black at the end. DeviceInfo.horizontalGradient decides whether the fade runs
        // left to right or top to bottom.
        GradientDrawable gradientDrawable = new GradientDrawable(
                DeviceInfo.horizontalGradient ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        withAlpha(Color.BLACK, 0f),
                        withAlpha(Color.BLACK, 0f),
                        withAlpha(Color.BLACK, 0f),
                        withAlpha(Color.BLACK, 0.8f),
                        withAlpha(Color.BLACK, 1.0f)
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
