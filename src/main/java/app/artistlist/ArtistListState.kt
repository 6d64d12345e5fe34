package app.artistlist

import app.data.filter.QueryFilter
import app.grid.GridState
import app.metadata.MetadataPreferenceDelegate
import app.widgets.ListItem as MetadataModel
import app.metadata.settings.MetadataSettings
import app.media.Episode
import app.ui.presenter.BaseDataSource
import app.query.ArtistSearchColumn
import app.query.columns.SearchColumn
import app.sort.SortState
import app.state.AppState
import app.tags.MetadataTags
import app.text.StringLists
import app.ui.filter.FilterStateStore
import app.preferences.ViewModeStateHolder
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R

/**
 * Sort, view mode, filters and metadata model persist under artistListState_ keys. Sorting
 * defaults to mode 1, ascending.
 */
open class ArtistListState(presenter: ArtistListPresenter) : BaseDataSource<Episode>() {

    var filterType: QueryFilter? = null

    override val sortState =
        SortState(
            "artistListState_sortMode",
            1,
            "artistListState_isDescending",
            false,
            "artistListState_sortModifier")

    override val viewModeState =
        ViewModeStateHolder(
            presenter,
            StringLists.single("artistListState_viewMode"),
            AppState.instance.layout().gridSize,
            "artistListState_viewGridSize")

    override val menuFilters: FilterStateStore =
        FilterStateStore(
            "artistListState_menuFilters",
            mutableSetOf())

    /**
     * spanCount here is only the initial value. buildLayoutIds overwrites it from the view mode.
     */
    final override val gridState = GridState(1, true)

    override val currentMetadataModel: Rx3Preference<String> by
        MetadataPreferenceDelegate(presenter, "artistListState_metadataModel", "", "")

    final override val titleResId = R.string.artists

    /**
     * The mode column goes first, and distinct drops its repeat from the base sorts. Example: mode
     * 20 with base [ARTIST, DATE_ADDED] gives [DATE_ADDED, ARTIST].
     */
    final override fun buildSorts(): List<SearchColumn> {
        val sorts = super.buildSorts()
        val columns =
            when (sortState.sortMode().value) {
                1 -> listOf(ArtistSearchColumn.ARTIST)
                20 -> listOf(ArtistSearchColumn.DATE_ADDED)
                else -> null
            }
        if (columns != null) return (columns + sorts).distinct()
        return sorts
    }

    /**
     * Its key matches currentMetadataModel and getMetadataFlag, so all three refer to the same
     * stored model.
     */
    open fun buildMetadataModel(): MetadataModel =
        MetadataModel(
            "artistListState_metadataModel",
            15,
            R.string.metadata_artist,
            "artistListState_metadataCategoryIndex",
            MetadataTags.expand(StringLists.tokens("%ar%")).toTypedArray(),
            "/gmmp/custom_artistlist_metadata.json")

    open fun getMetadataFlag(useGrid: Boolean) =
        MetadataSettings.isEnabled("artistListState_metadataModel", useGrid)

}
