/*
 * Holds the artist list's persisted settings and the presenter's flows: sort mode, direction and
 * modifier, view mode and grid size, menu filters and the chosen metadata model, each under an
 * artistListState_ key. The presenter reads these to build queries and item templates, and writes
 * the row and section flows back here.
 */
package app.artistlist

import app.filter.MediaFilter as QueryFilter
import app.grid.GridState
import app.preferences.MetadataPreference as MetadataPreferenceDelegate
import app.nav.screens.MetadataSelectPage as MetadataModel
import app.util.MetadataPreferences as MetadataSettings
import app.media.Episode
import app.ui.presenter.BaseDataSource
import app.query.ArtistSearchColumn
import app.query.NamedField as SearchColumn
import app.sort.SortState
import app.device.DeviceInfo
import app.text.TagFormatter as MetadataTags
import app.preferences.PrefKeys as StringLists
import app.ui.filter.FilterStateStore
import app.preferences.GridSizePreference as ViewModeStateHolder
import app.preferences.ViewModePreference
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R

open class ArtistListState(presenter: ArtistListPresenter) : BaseDataSource<Episode>() {

    var filterType: QueryFilter? = null

    /** The artists observed for the fast-scroll sections (set by the presenter's onReset). */
    var sectionsFlowable: io.reactivex.rxjava3.core.Flowable<List<Episode>>? = null

    /**
     * The default is sort mode 1, which buildSorts and the presenter map to the ARTIST column, in
     * ascending order.
     */
    override val sortState =
        SortState(
            "artistListState_sortMode",
            1,
            "artistListState_isDescending",
            false,
            "artistListState_sortModifier")

    override val viewModeState: ViewModePreference =
        ViewModeStateHolder(
            presenter,
            StringLists.viewMode("artistListState_viewMode"),
            DeviceInfo.instance.current().defaultGridSize,
            "artistListState_viewGridSize")

    override val menuFilters: FilterStateStore =
        FilterStateStore(
            "artistListState_menuFilters",
            LinkedHashSet<Int>())

    final override val gridState = GridState(1, true)

    override val currentMetadataModel: Rx3Preference<String> by
        MetadataPreferenceDelegate(presenter, "artistListState_metadataModel", "", "")

    final override val titleResId: Int? = R.string.artists

    final override fun buildSorts(): List<SearchColumn> {
        val sorts = super.buildSorts()
        val columns =
            when (sortState.sortMode.value) {
                1 -> listOf(ArtistSearchColumn.ARTIST)
                20 -> listOf(ArtistSearchColumn.DATE_ADDED)
                else -> null
            }
        // The mode column goes first and distinct drops any later copy, so a super list of [X,
        // ARTIST] under mode 1 becomes [ARTIST, X].
        if (columns != null) return (columns + sorts).distinct()
        return sorts
    }

    open fun buildMetadataModel(): MetadataModel =
        MetadataModel(
            "artistListState_metadataModel",
            15,
            R.string.metadata_artist,
            "artistListState_metadataCategoryIndex",
            MetadataTags.filterSupported(setOf("%ar%")).toTypedArray(),
            "/gmmp/custom_artistlist_metadata.json")

    /**
     * Reports whether a custom metadata model is saved for grid or list use; the presenter passes
     * in its landscape check.
     */
    open fun getMetadataFlag(useGrid: Boolean) =
        MetadataSettings.hasPreference("artistListState_metadataModel", useGrid)

}
