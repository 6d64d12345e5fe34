package app.anim;

import android.animation.TimeInterpolator;

/** The fast scroller's hide animation: starts quickly and slows down at the end. */
public final class FastScrollInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float inverse = 1.0f - input;
        return 1.0f - inverse * inverse;
    }
}
