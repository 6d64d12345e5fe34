/*
 * Holds the bottom-nav screen state. This covers sort and view-mode preferences stored under
 * bottomNavState_ keys, a grid state, a view-selection state taken from LibraryViewRegistry, a
 * concurrent map of pending view states, and relays for column counts and pending keys. All
 * members are final and created in the constructor, and the overrides hand the grid and view-mode
 * state to SectionModel.
 */
package app.bottomnav;

import app.grid.GridState;
import app.norrolix.LibraryViewRegistry;
import app.norrolix.ViewSelectState;
import app.list.SectionModel;
import app.sort.SortState;
import app.preferences.ViewModePreference;
import app.rx.EventRelay;
import kotlin.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BottomNavStateStore extends SectionModel<BottomNavItem> {

    public final SortState sortSettings;
    public final ViewModePreference viewModeSettings;
    public final GridState layoutSettings;
    public final ViewSelectState viewSelectState;

    /**
     * Written by the count loads on io threads while the page copies it on the main thread, so it
     * is a concurrent map.
     */
    public final Map pendingViewStates;
    /**
     * Each event carries a string paired with a map from integer to integer.
     */
    public final EventRelay<Pair<String, Map<Integer, Integer>>> columnCounts;
    public final EventRelay<String> pendingKeys;

    public BottomNavStateStore() {
        sortSettings = new SortState("bottomNavState_sortMode", 9,
                "bottomNavState_isDescending", false, "intNoSetting");

        viewModeSettings = new ViewModePreference(0, 1,
                "bottomNavState_viewMode", "bottomNavState_viewGridSize");

        layoutSettings = new GridState(1, false);

        // The state comes from the shared registry under a fixed key, so other users of that key
        // see the same selection state.
        viewSelectState = LibraryViewRegistry.INSTANCE.viewSelectStateFor("viewSelectState_libraryBottomNavViews");

        pendingViewStates = new ConcurrentHashMap<>();
        columnCounts = new EventRelay<>();
        pendingKeys = new EventRelay<>();
    }


    @Override
    public final GridState getCurrentGridState() {
        return layoutSettings;
    }

    public final SortState getSortSettings() {
        return sortSettings;
    }

    @Override
    public final ViewModePreference getViewModeState() {
        return viewModeSettings;
    }
}
