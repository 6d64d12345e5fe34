/*
 * Configuration for a filtered genre list. It holds the filter playlist, the sort state and the
 * view mode, each persisted under filteredGenreListState_ preference keys, and answers the
 * FilterProvider calls from that state. Query building is delegated to FilterProvider's default
 * implementation, with this object passed in.
 */
package genrelist;

import app.preferences.ViewModePreference;

import app.sort.SortState;

import app.albums2.MergeableNode;
import app.filter.FilterProvider;
import app.genres.GenreListConfig;
import app.genres.GenreListPresenter;
import app.query.NamedField;
import app.smartplaylist.SmartPlaylist;

import query.Projection;
import query.QueryGroupBy;
import query.QueryOrderBy;
import query.QueryParams;

import java.util.List;

public final class GenreListViewModel extends GenreListConfig implements FilterProvider {

    public final SortState sortSettings;

    public final ViewModePreference viewSettings;

    /**
     * Initialised after super(callback) returns and before the constructor body runs, so a fresh
     * playlist is already in place when applyFilter is called.
     */
    public SmartPlaylist smartPlaylist = new SmartPlaylist();

    public GenreListViewModel(MergeableNode presenter, GenreListPresenter callback) {
        super(callback);
        // Runs before sortSettings and viewSettings are assigned, so anything it reaches through
        // this object still finds those two fields null.
        FilterProvider.DefaultImpls.applyFilter(this, presenter);
        setFilterType(presenter);
        sortSettings = new SortState("filteredGenreListState_sortMode", 7, "filteredGenreListState_isDescending", false, "intNoSetting");
        viewSettings = new ViewModePreference(0, 1, "filteredGenreListState_viewMode", "filteredGenreListState_viewGridSize");
    }

    @Override
    public SortState getSortState() {
        return sortSettings;
    }

    @Override
    public SmartPlaylist getFilter() {
        return smartPlaylist;
    }

    @Override
    public QueryParams filter(List<? extends NamedField> fieldsToSelect, Projection projection, List<QueryOrderBy> orderBy, QueryGroupBy groupBy) {
        // Passes this object in, so the default implementation works from the filter, sort and
        // view state held here.
        return FilterProvider.DefaultImpls.filter(this, fieldsToSelect, projection, orderBy, groupBy);
    }

    @Override
    public void setFilter(SmartPlaylist smartPlaylist) {
        this.smartPlaylist = smartPlaylist;
    }

    @Override
    public ViewModePreference getViewModeState() {
        return viewSettings;
    }
}
