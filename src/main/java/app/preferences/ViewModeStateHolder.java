package app.preferences;

import app.viewmodel.ViewModeState;

/**
 * Supplies the view-mode state read and written by the view-mode menu.
 */
public interface ViewModeStateHolder {

    /** Access to the current view-mode state. */
    ViewModeState getViewModeState();
}
