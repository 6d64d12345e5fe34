package app.galnetix;

import java.util.HashMap;
import java.util.List;

import app.callback3.IntProvider;
import app.grid.GridState;
import app.grid.StateProvider;
import app.preferences.ViewModeStateHolder;
import settings.ViewModeSetting;
import sorting.Presenter;
import sorting.SortSetting;
import app.widgets.ListItem;

/**
 * Each settings object is created once per instance, so every getter returns the same object on
 * each call.
 */
public final class SmartListState implements ViewModeStateHolder, StateProvider, Presenter, IntProvider {

    public final HashMap<Integer, List<ListItem>> itemsByMode = new HashMap<>();

    public boolean isObserving;

    public FileChangeObserver observer;

    public final SortSetting sortSetting = new SortSetting("smartListState_sortMode", 10, "smartListState_isDescending", false, "intNoSetting");

    public final ViewModeSetting viewModeSetting = new ViewModeSetting(0, 1, "smartListState_viewMode", "smartListState_viewGridSize");

    public final GridState gridSetting = new GridState(1, false);

    public final int defaultViewMode;

    public SmartListState() {
        // Default view mode 1 matches the initial viewMode of SmartListAdapter.
        this.defaultViewMode = 1;
    }

    @Override
    public final Integer getDefaultValue() {
        // All three Integer getters always return null, so callers must handle null.
        return null;
    }

    @Override
    public final Integer getSecondValue() {
        return null;
    }

    @Override
    public final Integer getExtraValue() {
        return null;
    }

    @Override
    public final ViewModeSetting getViewModeState() {
        return this.viewModeSetting;
    }

    @Override
    public final GridState getState() {
        return this.gridSetting;
    }

    @Override
    public final SortSetting getSortSetting() {
        return this.sortSetting;
    }

    @Override
    public final int getDefaultViewMode() {
        return this.defaultViewMode;
    }
}
