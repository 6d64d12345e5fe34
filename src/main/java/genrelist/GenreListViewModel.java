package genrelist;

import viewing.ViewPreference;

import sorting.SortPreference;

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

/**
 * Holds the filter, sort and view state for the filtered genre list. Its preference keys all share
 * the filteredGenreListState_ prefix.
 */
public final class GenreListViewModel extends GenreListConfig implements FilterProvider {

    public final SortPreference sortSettings;

    public final ViewPreference viewSettings;

    /**
     * Initial filter until setFilter replaces it.
     */
    public SmartPlaylist smartPlaylist = new SmartPlaylist(null, 0, 0, 0, null, 255);

    public GenreListViewModel(MergeableNode presenter, GenreListPresenter callback) {
        super(callback);
        FilterProvider.DefaultImpls.attach(this, presenter);
        filterType = presenter;
        // The default sort value is 7, ascending. The last argument is the setting key passed as
        // "intNoSetting".
        sortSettings = new SortPreference("filteredGenreListState_sortMode", 7, "filteredGenreListState_isDescending", false, "intNoSetting");
        viewSettings = new ViewPreference(0, 1, "filteredGenreListState_viewMode", "filteredGenreListState_viewGridSize");
    }

    @Override
    public SortPreference getSortPreference() {
        return sortSettings;
    }

    @Override
    public SmartPlaylist getFilter() {
        return smartPlaylist;
    }

    @Override
    public QueryParams filter(List<? extends NamedField> fieldsToSelect, Projection projection, List<QueryOrderBy> orderBy, QueryGroupBy groupBy) {
        return FilterProvider.DefaultImpls.filter(this, fieldsToSelect, projection, orderBy, groupBy);
    }

    @Override
    public void setFilter(SmartPlaylist smartPlaylist) {
        this.smartPlaylist = smartPlaylist;
    }

    @Override
    public ViewPreference getViewModeState() {
        return viewSettings;
    }
}
