package app.preferences;


/**
 * Supplies the view-mode state read and written by the view-mode menu.
 */
public interface ViewModeStateHolder extends ViewModeSource {

    /** Access to the current view-mode state: getViewModeState() (ViewModeSource). */
}
