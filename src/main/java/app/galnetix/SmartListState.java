/*
 * Keeps the settings of the smart playlist screen: a SortState, a ViewModePreference and a
 * metadata text preference, all stored under keys prefixed smartListState_, plus a GridState built
 * with 1 and false. The getters hand out these same instances; getCurrentGridState and
 * getGridState both return the one shared GridState. getPriority returns defaultViewMode. The
 * three Integer getters from IntProvider all return null.
 */
package app.galnetix;

import java.util.HashMap;
import java.util.List;

import app.callback3.IntProvider;
import app.grid.GridState;
import app.grid.StateProvider;
import app.preferences.ViewModeStateHolder;
import app.preferences.ViewModePreference;
import headers.HeaderSource;
import app.sort.SortState;
import com.frybits.rx.preferences.rx3.Rx3Preference;
import optional.Preference2;
import app.widgets.ListItem;

public final class SmartListState implements ViewModeStateHolder, StateProvider, HeaderSource, IntProvider {

    public final HashMap<Integer, List<ListItem>> itemsByMode = new HashMap<>();

    public boolean isObserving;

    public FileChangeObserver observer;

    public final SortState sortSetting = new SortState("smartListState_sortMode", 10, "smartListState_isDescending", false, "intNoSetting");

    public final ViewModePreference viewModeSetting = new ViewModePreference(0, 1, "smartListState_viewMode", "smartListState_viewGridSize");

    public final GridState gridSetting = new GridState(1, false);

    /** The row text lines chosen for the smart playlists. */
    public final Rx3Preference<String> metadataModel = new Preference2<>("smartListState_metadataModel", "");

    /**
     * Fixed at 1 by the constructor and reported by getPriority.
     */
    public final int defaultViewMode;

    public SmartListState() {
        this.defaultViewMode = 1;
    }

    @Override
    public final Integer getDefaultValue() {
        // Returns null rather than a number, so a caller that unboxes the result to int would
        // throw NullPointerException; the same holds for getSecondValue and getFirstValue.
        return null;
    }

    @Override
    public final Integer getSecondValue() {
        return null;
    }

    @Override
    public final Integer getFirstValue() {
        return null;
    }

    @Override
    public final ViewModePreference getViewModeState() {
        return this.viewModeSetting;
    }

    @Override
    public final GridState getCurrentGridState() {
        return this.gridSetting;
    }

    @Override
    public final GridState getGridState() {
        return this.gridSetting;
    }

    @Override
    public final Rx3Preference<String> getCurrentMetadataModel() {
        return this.metadataModel;
    }

    @Override
    public final SortState getSortState() {
        return this.sortSetting;
    }

    @Override
    public final int getPriority() {
        return this.defaultViewMode;
    }
}
