/*
 * A track list variant for smart playlists. It replaces the inherited sort, view-mode and
 * menu-filter settings with its own, stored under smartTrackListState keys, and reports its own
 * menu resource id through getItemLayoutId.
 */
package app.tracks;

import app.albums2.SmartPlaylistFileFilter;
import app.sort.SortState;
import app.ui.filter.FilterStateStore;
import app.preferences.ViewModePreference;

import java.util.LinkedHashSet;
import prirelor.gmmp.R;

public final class SmartTrackListViewModel extends TrackListViewModel {

    public final int layoutRes = R.menu.menu_gm_sort_smart_track_list;

    public final SortState smartSortSettings;
    public final ViewModePreference smartViewSettings;
    public final FilterStateStore smartMenuFilters;
    @Override
    public final FilterStateStore getMenuFilters() {
        return this.smartMenuFilters;
    }

    @Override
    public final SortState getSortSettings() {
        return this.smartSortSettings;
    }

    @Override
    public final ViewModePreference getViewModeState() {
        return this.smartViewSettings;
    }

    public SmartTrackListViewModel(SmartPlaylistFileFilter smartPlaylistFileFilter, app.gallery2.TrackListViewModel trackViewModel) {
        super(smartPlaylistFileFilter, trackViewModel);

        // The default sort mode 30 is the value TrackListViewModel.filter checks through the
        // overridden getSortSettings, so by default queries come from the smart playlist's
        // buildQuery. Descending starts as the inverse of the playlist's ascending flag, read
        // after the superclass constructor has run.
        this.smartSortSettings = new SortState("smartTrackListState_sortMode", 30, "smartTrackListState_isDescending", !state.getAscending(), "smartTrackListState_sortModifier");
        this.smartViewSettings = new ViewModePreference(0,1, "smartTrackListState_viewMode", "smartTrackListState_viewGridSize");
        this.smartMenuFilters = new FilterStateStore("smartTrackListState_menuFilters", new LinkedHashSet());
    }

    @Override
    public final int getItemLayoutId() {
        return layoutRes;
    }
}
