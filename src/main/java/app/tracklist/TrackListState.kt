/*
 * Holds the state that the filtered track list shares with TrackListPresenter: sort and view-mode
 * preferences, grid state, the loaded SmartPlaylist, its query flow, and the loaded items, which
 * also serve as the playlist.
 */
package app.tracklist

import app.filter.MediaFilter as EntityInsertAdapter
import app.grid.GridState
import app.list.SectionModel
import app.media.Track2
import app.player3.PlaylistProvider
import app.prefs.RxPreferenceDelegate
import app.smartplaylist.SmartPlaylist
import app.sort.SortState as SortPreference
import app.support.CommonUtils
import app.ui.preferences.PreferenceSupplier
import app.preferences.ViewModePreference
import io.reactivex.rxjava3.core.Flowable

class TrackListState(presenter: TrackListPresenter) : SectionModel<Track2>(), PlaylistProvider {
    val sortState = SortPreference(
        "filteredTrackListState_sortMode",
        3, "filteredTrackListState_isDescending",
        false, "filteredTrackListState_sortModifier"
    )
    override val viewModeState = ViewModePreference(0, 1, "filteredTrackListState_viewMode", "filteredTrackListState_viewGridSize")
    val gridState = GridState(1, true)
    override fun getCurrentGridState(): GridState = gridState
    var filterPreference: EntityInsertAdapter? = null
    var filter: SmartPlaylist? = null
    var isFiltering = false
    /**
     * Backed by the trackListState_metadataModel preference through the presenter;
     * buildMetadataGroups and subscribeObservers read it.
     */
    val currentMetadataModel by RxPreferenceDelegate(
        presenter,
        "trackListState_metadataModel", "", ""
    )
    /**
     * Always false, whatever filter is loaded.
     */
    val hasFilter: Boolean
        get() = false
    val lazyRxPrefs = CommonUtils.newLazyState(PreferenceSupplier(8))
    /**
     * Set by the presenter's reloadData and read by bindLifecycle, which subscribes only while
     * items are null or empty.
     */
    var tracksFlow: Flowable<List<Track2>>? = null
    /**
     * This stays null until items load, and it is the same list as items.
     */
    @get:JvmName("playlistsOrNull") val playlists: List<Track2>?
        get() = items
    override fun getPlaylists(): List<Track2>? = playlists
}
