package interpolators;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** How floating action buttons leave the screen. */
public final class Interpolators {
    /**
     * Hiding leaves the button INVISIBLE rather than GONE, so it keeps getting the scroll events
     * that show it again.
     */
    public static final FloatingActionButton.OnVisibilityChangedListener DEFAULT =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            };

    private Interpolators() {
    }
}
