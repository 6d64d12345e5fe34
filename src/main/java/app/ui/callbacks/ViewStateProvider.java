package app.ui.callbacks;

import app.grid.GridState;
import app.prefs.SelectStatePrefs;

/** The stored view mode of a view-selection screen and the grid state it lays its list out with. */
public interface ViewStateProvider {
    SelectStatePrefs getViewSelectState();

    GridState getViewModeState();
}
