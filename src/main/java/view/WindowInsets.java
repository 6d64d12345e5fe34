package view;

import androidx.core.view.WindowInsetsCompat;

/** Window insets handed along a chain of inset listeners. */
public final class WindowInsets {
    public final WindowInsetsCompat insets;

    public WindowInsets(WindowInsetsCompat insets) {
        this.insets = insets;
    }
}
