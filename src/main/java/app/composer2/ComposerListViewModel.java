/*
 * Acts as the filter source for a composer list. It holds the active smart playlist, builds query
 * parameters through the shared FilterProvider defaults, and owns sort and view-mode preference
 * objects stored under filteredComposerListState keys. The constructor applies the incoming node
 * as the filter and records it as the filter type before either settings object is built.
 */
package app.composer2;

import album2.ComposerState;
import album2.ComposerViewModel;

import app.albums2.MergeableNode;
import app.filter.FilterProvider;
import app.query.NamedField;
import app.smartplaylist.SmartPlaylist;
import app.sort.SortState;
import app.preferences.ViewModePreference;

import query.Projection;
import query.QueryGroupBy;
import query.QueryOrderBy;
import query.QueryParams;

import java.util.List;

public final class ComposerListViewModel extends ComposerState implements FilterProvider {

    public SmartPlaylist state = new SmartPlaylist();
    public final SortState sortSettings;
    public final ViewModePreference viewSettings;

    public ComposerListViewModel(MergeableNode filterType, ComposerViewModel composerViewModel) {

        super(composerViewModel);

        FilterProvider.DefaultImpls.applyFilter(this, filterType);
        this.setFilterType(filterType);

        // The default sort mode is 27, ascending; the three strings are the preference keys for
        // mode, direction and modifier.
        this.sortSettings = new SortState("filteredComposerListState_sortMode", 27, "filteredComposerListState_isDescending", false, "filteredComposerListState_sortModifier");
        this.viewSettings = new ViewModePreference(0, 1, "filteredComposerListState_viewMode", "filteredComposerListState_viewGridSize");
    }


    @Override
    public final SortState getSortState() {
        return this.sortSettings;
    }

    @Override
    public final SmartPlaylist getFilter() {
        return this.state;
    }

    @Override
    public final QueryParams filter(List<? extends NamedField> list, Projection projection, List<QueryOrderBy> list2, QueryGroupBy queryGroupBy) {
        return FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy);
    }

    @Override
    public final void setFilter(SmartPlaylist playlist) {
        this.state = playlist;
    }

    @Override
    public final ViewModePreference getViewModeState() {
        return this.viewSettings;
    }
}
