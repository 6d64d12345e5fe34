/*
 * Holds the bookmark list's sort, view mode, grid and metadata-model settings, each stored under a
 * preference key prefixed bookmarkListState_. It also builds the ordered list of sort fields from
 * the current view mode and sort mode.
 */
package app.gallery

import com.frybits.rx.preferences.rx3.Rx3Preference
import app.grid.GridState
import app.media.FullTrack
import app.ui.preferences.StringPreferenceDelegate as MetadataModelPreference
import app.preferences.ViewModeTables
import app.ui.presenter.BaseDataSource
import app.query.AlbumColumn
import app.query.NamedField
import app.sort.SortState as SortPreference
import app.query.SortOrders
import app.preferences.ViewModePreference

class BookmarkListState(preferences: BookmarkPresenter) : BaseDataSource<FullTrack>() {

    override val sortState = SortPreference(
            "bookmarkListState_sortMode",
            3,
            "bookmarkListState_isDescending",
            false,
            "bookmarkListState_sortModifier")

    override val viewModeState = ViewModePreference(
            0,
            1,
            "bookmarkListState_viewMode",
            "bookmarkListState_viewGridSize")

    override val gridState = GridState(1, true)

    override val currentMetadataModel: Rx3Preference<String> by MetadataModelPreference(preferences,
            "bookmarkListState_metadataModel", "", "")

    var changed: Boolean = false

    /**
     * The result starts with ART and ALBUM when the view mode passes isModeOne, then the sort
     * mode's fields, then the base sorts. If sortFields gives null, only the base sorts follow.
     * For example, in mode one with sort fields [X], the list is ART, ALBUM, X, then the base
     * sorts. Duplicate fields are kept.
     */
    override fun buildSorts(): MutableList<NamedField> {
        val superSorts = super.buildSorts()
        var list = emptyList<NamedField>()
        val mode = viewModeState.viewMode.value
        if (ViewModeTables.isModeOne(mode)) {
            list = listOf(AlbumColumn.ART, AlbumColumn.ALBUM)
        }

        // Sort mode specific orders come first, followed by the base sorts
        val orderMode = sortState.sortMode.value
        var sortA = SortOrders.sortFields(orderMode)
        if (sortA != null) {
            sortA += superSorts
        }

        return (list + (sortA ?: superSorts)).toMutableList()
    }
}
