/*
 * Maps animation progress through evenly spaced samples in values, clamping input to exactly 0 or
 * 1 at the ends and otherwise handing the two samples around it, plus its fraction between them,
 * to SearchHelpers.lerpScaled.
 */
package app.anim;

import albumart.search.SearchHelpers;

import android.view.animation.Interpolator;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        step = 1.0f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // The cap keeps position + 1 in bounds if rounding pushes the product up to length - 1;
        // with five values, step is 0.25, and input 0.6 gives position 2 and a weight of about
        // 0.4.
        final int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        final float quantized = position * step;
        final float diff = input - quantized;
        final float weight = diff / step;

        final float a = values[position];
        final float b = values[position + 1];
        return SearchHelpers.lerpScaled(b, a, weight, a);
    }
}
