package app.ui.base;

/**
 * Marker of the view side of a screen (the contract a presenter talks to).
 */
public interface BaseView {
}
