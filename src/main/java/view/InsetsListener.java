package view;

import android.view.View;

/** Gets the window insets of a view and returns the insets left for its children. */
public interface InsetsListener {
    WindowInsets onApplyWindowInsets(View view, WindowInsets insets);
}
