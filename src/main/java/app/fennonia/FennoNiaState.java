/*
 * Holds the state of the rule editor screen: rows per page, a view-mode preference stored under
 * the "fennoNiaState_viewMode" and "fennoNiaState_viewGridSize" keys, grid state, and the
 * SmartPlaylist being edited. It answers the view-mode, grid and int-provider interfaces by
 * returning fixed fields. It exposes the playlist's header settings and rules through
 * snapshotConfig and getItems.
 */
package app.fennonia;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.callback3.IntProvider;
import app.grid.GridState;
import app.grid.StateProvider;
import app.preferences.ViewModePreference;
import app.preferences.ViewModeStateHolder;
import app.smartplaylist.ConfigElement;
import app.smartplaylist.SmartPlaylist;
import kotlin.collections.EmptyList;
import app.widgets.ListItem;
import prirelor.gmmp.R;

public class FennoNiaState
implements ViewModeStateHolder, StateProvider, IntProvider {
	public long lastUpdate;
	public int currentPage;
	public boolean loaded;
	/**
	 * Keyed by page number and starts empty.
	 */
	public final HashMap<Integer, List<ListItem>> itemsByPage = new HashMap<>();
	public final ViewModePreference viewModePrefs = new ViewModePreference(0, 1, "fennoNiaState_viewMode", "fennoNiaState_viewGridSize");
	public final GridState gridSizePrefs = new GridState(1, false);
	public final int defaultViewMode = 1;
	public final int defaultGridSize = R.transition.screen_enter;
	public final int defaultGridSizeRes = R.transition.screen_exit;
	/**
	 * Final, so every read sees this same instance; it starts named "Unknown" with a new empty
	 * list.
	 */
	public final SmartPlaylist pageModel = new SmartPlaylist("Unknown", 0, 0, 2, new java.util.ArrayList<>());
	/**
	 * Starts as Kotlin's shared empty list rather than null.
	 */
	public List<? extends SmartPlaylist> pageList = EmptyList.INSTANCE;
	public final LinkedHashMap selections = new LinkedHashMap<>();

	@Override
	public final int getPriority() {
		// Priority is the defaultViewMode field, which is 1.
		return defaultViewMode;
	}

	@Override
	public final ViewModePreference getViewModeState() {
		return viewModePrefs;
	}

	@Override
	public final Integer getDefaultValue() {
		return defaultGridSize;
	}

	@Override
	public final Integer getSecondValue() {
		return defaultGridSizeRes;
	}

	@Override
	public final GridState getCurrentGridState() {
		return gridSizePrefs;
	}

	@Override
	public final Integer getFirstValue() {
		// No first value is supplied; callers get null.
		return null;
	}

	public FennoNiaHeaderInfo snapshotConfig() {
		SmartPlaylist pageModel = this.pageModel;
		// Builds a new FennoNiaHeaderInfo on each call from the playlist's name, order, ascending
		// flag, limit, match-all flag and grouping.
		return (new FennoNiaHeaderInfo(pageModel.name, pageModel.getOrder(), pageModel.getAscending(), pageModel.getLimit(), pageModel.getMatchAll(), pageModel.getGroupBy()));
	}

	public List<ConfigElement> getItems() {
		return pageModel.getRules();
	}
}
