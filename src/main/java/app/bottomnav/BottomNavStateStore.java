package app.bottomnav;

import app.grid.GridState;
import app.norrolix.LibraryViewRegistry;
import app.norrolix.ViewSelectState;
import app.list.SectionModel;
import app.preferences.SortSettings;
import app.preferences.ViewModeSettings;
import app.rx.EventRelay;
import app.util6.Pair2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the sort, view-mode, grid and view-selection state for the bottom-nav section list. Its
 * preference keys carry the "bottomNavState_" prefix.
 */
public final class BottomNavStateStore extends SectionModel<BottomNavItem> {

    public final SortSettings sortSettings;
    public final ViewModeSettings viewModeSettings;
    public final GridState layoutSettings;
    public final ViewSelectState viewSelectState;

    /**
     * The raw LinkedHashMap keeps entries in insertion order.
     */
    public final LinkedHashMap pendingViewStates;
    /**
     * Relays pair a key with a map of column counts, and carry pending keys separately.
     */
    public final EventRelay<Pair2<String, Map<Integer, Integer>>> columnCounts;
    public final EventRelay<String> pendingKeys;

    public BottomNavStateStore() {
        sortSettings = new SortSettings("bottomNavState_sortMode", 9,
                "bottomNavState_isDescending", false, "intNoSetting");

        viewModeSettings = new ViewModeSettings(0, 1,
                "bottomNavState_viewMode", "bottomNavState_viewGridSize");

        layoutSettings = new GridState(1, false);

        viewSelectState = LibraryViewRegistry.viewSelectStateFor("viewSelectState_libraryBottomNavViews");

        pendingViewStates = new LinkedHashMap<>();
        columnCounts = new EventRelay<>();
        pendingKeys = new EventRelay<>();
    }


    /**
     * Each getter returns the single instance created in the constructor.
     */
    @Override
    public final GridState getState2() {
        return layoutSettings;
    }

    @Override
    public final SortSettings getSortSettings() {
        return sortSettings;
    }

    @Override
    public final ViewModeSettings getViewModeSettings() {
        return viewModeSettings;
    }
}
