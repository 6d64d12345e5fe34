/*
 * Holds the path, paints and colours used to draw a shadow. The stop arrays give gradient
 * positions, three for the penumbra and four for the umbra, and the colour arrays of matching
 * length start zeroed. The constructor sets the ambient colour and builds a dithered fill paint,
 * which the penumbra paint then copies.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {
    public static final float[] penumbraStops = {0.0f, 0.5f, 1.0f};
    public static final float[] umbraStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public static final int[] penumbraColors = new int[3];
    public static final int[] umbraColors = new int[4];
    public final Path shadowPath = new Path();
    public final Paint umbraPaint = new Paint();
    public final Paint ambientPaint = new Paint();
    public final Paint blurPaint;
    public final Paint penumbraPaint;
    /**
     * An alpha of 68 out of 255 makes this a translucent black.
     */
    public int ambientColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
    public int penumbraColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
    public int umbraColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);

    public ShadowRenderer() {
        this.ambientPaint.setColor(this.ambientColor);
        // A colour of 0 is fully transparent.
        this.umbraPaint.setColor(0);
        this.blurPaint = new Paint(Paint.DITHER_FLAG);
        this.blurPaint.setStyle(Paint.Style.FILL);
        // The copy starts with the same dither flag and fill style, and later changes to one paint
        // leave the other unchanged.
        this.penumbraPaint = new Paint(this.blurPaint);
    }
}
