/*
 * Album list state narrowed by a filter. The constructor's filterType is applied through the
 * FilterProvider default implementation, and the resulting SmartPlaylist is held for getFilter,
 * setFilter and query building. Sort, view mode, menu filters and metadata model each use their
 * own "filteredAlbumListState_" preference keys, so this list keeps its settings apart from the
 * plain album list. The metadata model preference and the custom-metadata check also take
 * "albumListState_metadataModel" as a second key after this list's own key.
 */
package app.albums

import app.device.DeviceInfo
import app.preferences.ViewModePreference as ViewModeState
import app.adapter.AlbumListPresenter
import app.adapter.AlbumListState
import app.compat.withSplitSuffix
import app.filter.FilterProvider
import app.util.MetadataPreferences.hasAny
import app.albums2.MergeableNode as FilterType
import app.nav.screens.MetadataSelectPage
import app.preferences.GridSizePreference
import app.smartplaylist.SmartPlaylist
import app.ui.filter.FilterStateStore
import app.settings.PreferenceProvider
import app.sort.SortState as SortSettings
import app.text.TagFormatter
import app.query.NamedField
import query.Projection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R

class FilteredAlbumListState(
    presenter: AlbumListPresenter,
    filterType: FilterType,
) : AlbumListState(presenter), FilterProvider {
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this field
     * already exists when the init block below calls applyFilter, and anything stored into it
     * during that call is kept.
     */
    private var currentFilter: SmartPlaylist = SmartPlaylist()

    init {
        FilterProvider.DefaultImpls.applyFilter(this, filterType)
        this.filterType = filterType
    }

    /**
     * The sort mode, direction and modifier are stored under this list's own keys, with 0 passed
     * beside the mode key and false beside the descending key.
     */
    private val sortSettings = SortSettings(
        "filteredAlbumListState_sortMode",
        0,
        "filteredAlbumListState_isDescending",
        false,
        "filteredAlbumListState_sortModifier",
    )

    override val sortState: SortSettings get() = sortSettings

    override fun getFilter(): SmartPlaylist =
        currentFilter

    override fun setFilter(filter: SmartPlaylist) {
        currentFilter = filter
    }

    /**
     * Forwards to the FilterProvider default implementation, with this instance as the receiver.
     */
    override fun filter(list: List<NamedField>, projection: Projection, list2: List<QueryOrderBy>, queryGroupBy: QueryGroupBy?): QueryParams =
        FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy)

    /**
     * Only the view-mode key gets the split suffix; the grid-size key is used as written. The
     * starting grid size comes from the current device info.
     */
    private val viewSettings = GridSizePreference(
        presenter,
        "filteredAlbumListState_viewMode".withSplitSuffix(),
        DeviceInfo.instance.current().defaultGridSize,
        "filteredAlbumListState_viewGridSize",
    )

    override val viewModeState: ViewModeState
        get() = viewSettings

    /**
     * Starts empty; a LinkedHashSet keeps the chosen filter ids in insertion order.
     */
    private val menuFilters2 = FilterStateStore("filteredAlbumListState_menuFilters", LinkedHashSet<Int>())

    override val menuFilters: FilterStateStore
        get() = menuFilters2

    /**
     * Built from two keys: this list's own key first, then the general album list key.
     */
    override val currentMetadataModel: Rx3Preference<String> by PreferenceProvider(
        presenter,
        listOf("filteredAlbumListState_metadataModel", "albumListState_metadataModel"),
    )

    /**
     * Returns the same preference object as currentMetadataModel, so a change through either one
     * shows up in the other.
     */
    override fun getNameSource(): Rx3Preference<String> =
        currentMetadataModel

    /**
     * The picker writes to "filteredAlbumListState_metadataModel", the first key that
     * currentMetadataModel reads. Its token array is whatever TagFormatter.missingTokens returns
     * for the three given tokens.
     */
    override fun createMetadataSelectPage(): MetadataSelectPage {
        return MetadataSelectPage(
            "filteredAlbumListState_metadataModel",
            15,
            R.string.view_metadata_model_extended,
            "filteredAlbumListState_metadataCategoryIndex",
            TagFormatter.missingTokens(
                setOf(
                    "%aa%",
                    "%al%",
                    "%ayr%",
                ),
            ).toTypedArray(),
            "/gmmp/custom_albumlist_metadata.json",
        )
    }

    /**
     * Checks the same two keys as currentMetadataModel, in the same order, and passes forExport
     * through unchanged.
     */
    override fun hasCustomMetadata(
        forExport: Boolean,
    ): Boolean = hasAny(
        listOf("filteredAlbumListState_metadataModel", "albumListState_metadataModel"),
        forExport,
    )
}
