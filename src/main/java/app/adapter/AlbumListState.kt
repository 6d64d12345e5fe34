/*
 * Holds the album list's persisted settings, each under its own albumListState_ key: sort, view
 * mode with grid size, menu filters and the metadata model. It also keeps the grid span state. It
 * adds album-specific sort and section fields to the base data source, which feed the presenter's
 * plain and sectioned queries. The presenter passed in goes only to the view-mode and metadata
 * preferences.
 */
package app.adapter

import prirelor.gmmp.R
import app.filter.MediaFilter
import app.grid.GridState
import app.sort.SortState
import app.media.Release
import app.nav.screens.MetadataSelectPage
import app.preferences.GridSizePreference
import app.preferences.MetadataPreference
import app.preferences.PrefKeys
import app.preferences.ViewModePreference
import app.query.AlbumArtistAliases
import app.query.NamedField
import app.query.SortOrders
import app.ui.filter.FilterStateStore
import app.ui.presenter.BaseDataSource
import app.device.DeviceInfo
import app.util.MetadataPreferences
import app.text.TagFormatter
import com.frybits.rx.preferences.rx3.Rx3Preference

open class AlbumListState(
    presenter: AlbumListPresenter,
) : BaseDataSource<Release>() {
    /**
     * Set from the launch bundle by AlbumListPresenter; the menu handlers there read it as
     * non-null.
     */
    var filterType: MediaFilter? = null

    override val sortState: SortState
        get() = _sortState
    final override val titleResId: Int?
        get() = _title
    override val viewModeState: ViewModePreference
        get() = _viewModeSetting
    final override val gridState: GridState
        get() = _gridState
    override val menuFilters: FilterStateStore
        get() = _menuFilters

    private val _sortState = SortState(
        "albumListState_sortMode",
        0,
        "albumListState_isDescending",
        false,
        "albumListState_sortModifier"
    )
    private val _viewModeSetting: GridSizePreference = GridSizePreference(
        presenter,
        PrefKeys.viewMode("albumListState_viewMode"),
        DeviceInfo.instance.current().defaultGridSize,
        "albumListState_viewGridSize"
    )
    private val _menuFilters = FilterStateStore(
        "albumListState_menuFilters",
        LinkedHashSet<Int>()
    )
    /**
     * Starts at one column; the presenter's onLayoutReset overwrites spanCount from the view mode.
     */
    private val _gridState = GridState(1, true)
    override val currentMetadataModel: Rx3Preference<String> by MetadataPreference(
        presenter,
        "albumListState_metadataModel",
        "",
        ""
    )
    private val _title = R.string.albums

    /**
     * Mode-specific fields come first, then the base sorts, and duplicates are dropped, each kept
     * at its first position. For example, mode fields [A] and base [B, A] give [A, B]. With no
     * mode fields, the base list is returned unchanged.
     */
    final override fun buildSorts(): List<NamedField> {
        val filter = super.buildSorts()
        val fields = SortOrders.sortFields((sortState.sortMode.value as Number).toInt())
        return fields?.let { (fields + filter).distinct() } ?: filter
    }

    open fun createMetadataSelectPage(): MetadataSelectPage = MetadataSelectPage(
        "albumListState_metadataModel",
        15,
        R.string.categories_albumlist,
        "albumListState_metadataCategoryIndex",
        TagFormatter.filterSupported(arrayOf("%aa%", "%al%", "%ayr%").toList()).toTypedArray(),
        "/gmmp/custom_albumlist_metadata.json"
    )

    /**
     * Uses the mode's fields, or an empty list if there are none. It appends the aliased
     * album-artist field only when the base sorts contain it, then removes duplicates.
     */
    fun buildSectionFields(): List<NamedField> {
        val querySortFields = super.buildSorts()
        val isAliasedAlbumArtist = querySortFields.contains(AlbumArtistAliases.getAliasedAlbumArtistField())
        val emptyList = emptyList<NamedField>()
        val sortFields = SortOrders.sortFields((sortState.sortMode.value as Number).toInt())
        return if (isAliasedAlbumArtist) {
            ((sortFields ?: emptyList) + AlbumArtistAliases.getAliasedAlbumArtistField()).distinct()
        } else {
            sortFields ?: emptyList
        }
    }

    open fun hasCustomMetadata(altLayout: Boolean): Boolean =
        MetadataPreferences.hasPreference("albumListState_metadataModel", altLayout)
}
