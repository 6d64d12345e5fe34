/*
 * Gives the filter menu its persisted filter state and the mutable map of the filters that are
 * currently active.
 */
package app.ui.filter;

import java.util.LinkedHashMap;

public interface FilterStateProvider {

	FilterStateStore getState();

	LinkedHashMap getFilterMap();

}
