package app.tracks;

import query.Projection;
import query.QueryGroupBy;
import query.QueryOrderBy;
import query.QueryParams;

import app.albums2.MergeableNode;
import app.filter.FilterProvider;
import app.gallery2.TrackListState;
import app.gallery2.TrackViewModel;
import app.query.NamedField;
import app.smartplaylist.SmartPlaylist;
import app.sort.SortSettings;
import app.ui.filter.FilterStateStore;
import app.viewmode.ViewModeState;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Not final. SmartTrackListViewModel overrides the sort, view and menu-filter getters, so code
 * here should read them through the getters, not the fields.
 */
public class TrackListViewModel extends TrackListState implements FilterProvider {

    public SmartPlaylist state = new SmartPlaylist(null, 0, 0, 0, null, 255);

    public final SortSettings sortSettings;
    public final ViewModeState viewSettings;
    public final FilterStateStore menuFilters4;

    public TrackListViewModel(MergeableNode filter, TrackViewModel trackViewModel) {
        super(trackViewModel);

        this.filter2 = filter;
        FilterProvider.DefaultImpls.applyFilter(this, filter);

        // Defaults to sort mode 3, ascending. The filteredTrackListState_ prefix keeps these
        // stored choices apart from the smart list's.
        this.sortSettings = new SortSettings("filteredTrackListState_sortMode", 3, "filteredTrackListState_isDescending", false, "filteredTrackListState_sortModifier");
        this.viewSettings = new ViewModeState(0, 1, "filteredTrackListState_viewMode", "filteredTrackListState_viewGridSize");
        // Starts with no menu filters. LinkedHashSet keeps them in insertion order.
        this.menuFilters4 = new FilterStateStore("filteredTrackListState_menuFilters", new LinkedHashSet());

    }

    @Override
    public FilterStateStore getState() {
        return this.menuFilters4;
    }

    @Override
    public SortSettings getSortSettings() {
        return this.sortSettings;
    }

    @Override
    public final SmartPlaylist getFilter() {
        return this.state;
    }

    @Override
    public final QueryParams filter(List<? extends NamedField> list, Projection projection, List<QueryOrderBy> list2, QueryGroupBy queryGroupBy) {

        // Reads the mode through getSortSettings() so a subclass's settings decide. With mode 30
        // the query comes straight from the smart playlist, and the given ordering and grouping
        // are not used.
        if (((Number) getSortSettings().sortModeFlow().getValue()).intValue() == 30) {
            return SmartPlaylist.query$default(this.state, list, projection, null, 12);
        }
        return FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy);
    }

    @Override
    public final void setFilter(SmartPlaylist playlist) {
        this.state = playlist;
    }

    @Override
    public ViewModeState getViewModeState() {
        return this.viewSettings;
    }
}
