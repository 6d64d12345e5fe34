/*
 * Filter source for a filtered track list. It keeps the current smart playlist, turns requests
 * into QueryParams, and owns sort, view-mode and menu-filter settings stored under
 * filteredTrackListState keys. Subclasses can swap these settings by overriding the non-final
 * getters. filter() reads the sort settings through its getter, so which query path is taken
 * follows the subclass's sort state.
 */
package app.tracks;

import query.Projection;
import query.QueryGroupBy;
import query.QueryOrderBy;
import query.QueryParams;

import app.albums2.MergeableNode;
import app.filter.FilterProvider;
import app.gallery2.TrackListState;
import app.query.NamedField;
import app.smartplaylist.SmartPlaylist;
import app.sort.SortState;
import app.ui.filter.FilterStateStore;
import app.preferences.ViewModePreference;

import java.util.LinkedHashSet;
import java.util.List;

public class TrackListViewModel extends TrackListState implements FilterProvider {

    public SmartPlaylist state = new SmartPlaylist();

    public final SortState sortSettings;
    public final ViewModePreference viewSettings;
    public final FilterStateStore menuFilters;

    public TrackListViewModel(MergeableNode filter, app.gallery2.TrackListViewModel trackViewModel) {
        super(trackViewModel);

        // filter2 is set before applyFilter runs.
        this.filter2 = filter;
        FilterProvider.DefaultImpls.applyFilter(this, filter);

        this.sortSettings = new SortState("filteredTrackListState_sortMode", 3, "filteredTrackListState_isDescending", false, "filteredTrackListState_sortModifier");
        this.viewSettings = new ViewModePreference(0, 1, "filteredTrackListState_viewMode", "filteredTrackListState_viewGridSize");
        this.menuFilters = new FilterStateStore("filteredTrackListState_menuFilters", new LinkedHashSet());

    }

    @Override
    public FilterStateStore getMenuFilters() {
        return this.menuFilters;
    }

    @Override
    public SortState getSortSettings() {
        return this.sortSettings;
    }

    @Override
    public final SmartPlaylist getFilter() {
        return this.state;
    }

    @Override
    public final QueryParams filter(List<? extends NamedField> list, Projection projection, List<QueryOrderBy> list2, QueryGroupBy queryGroupBy) {

        // Sort mode 30 bypasses the default. The playlist builds the query itself from the fields
        // and projection, and the requested order and grouping are dropped, since both are passed
        // as null. Any other mode, such as the default 3 set here, goes to FilterProvider.
        if (((Number) getSortSettings().sortMode().getValue()).intValue() == 30) {
            return this.state.buildQuery((List<NamedField>) list, projection, null, null);
        }
        return FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy);
    }

    @Override
    public final void setFilter(SmartPlaylist playlist) {
        this.state = playlist;
    }

    @Override
    public ViewModePreference getViewModeState() {
        return this.viewSettings;
    }
}
