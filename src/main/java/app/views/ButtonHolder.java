package app.views;

import android.widget.ImageButton;

/**
 * List item that exposes its ImageButton so callers can bind to it directly.
 */
public interface ButtonHolder extends ListItemView {
    ImageButton getButton();
}
