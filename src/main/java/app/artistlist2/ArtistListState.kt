/*
 * Backs a filtered artist list. It extends the base artist list state and implements
 * FilterProvider, keeping its sort, view-mode, menu-filter and metadata settings under keys that
 * start with "filteredArtistListState_". At construction the given filter node goes through
 * FilterProvider's default applyFilter. Afterwards, the SmartPlaylist stored by setFilter is what
 * getFilter returns. The metadata model preference and metadata flag are read with the filtered
 * key listed before "artistListState_metadataModel".
 */
package app.artistlist2

import app.albums2.MergeableNode
import app.artistlist.ArtistListPresenter
import app.collections.ArrayUtils
import app.util.MetadataPreferences
import app.compat.withSplitSuffix
import app.device.DeviceInfo
import app.filter.FilterProvider
import app.nav.screens.MetadataSelectPage
import app.preferences.GridSizePreference
import app.settings.PreferenceProvider as FallbackPreference
import app.smartplaylist.SmartPlaylist
import app.sort.SortState
import app.text.TagFormatter
import app.ui.filter.FilterStateStore
import app.preferences.ViewModePreference as ViewModeState
import app.query.NamedField
import prirelor.gmmp.R
import query.Projection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import com.frybits.rx.preferences.rx3.Rx3Preference

class ArtistListState(presenter: ArtistListPresenter, filterType: MergeableNode) :
    app.artistlist.ArtistListState(presenter), FilterProvider {

    /**
     * This is lateinit, so getFilter throws UninitializedPropertyAccessException if it is called
     * before setFilter.
     */
    private lateinit var currentModel: SmartPlaylist

    init {
        // Init blocks run in order, so applyFilter receives this before the sort, view-mode and
        // menu-filter fields below are assigned.
        FilterProvider.DefaultImpls.applyFilter(this, filterType)
        this.filterType = filterType
    }

    private val sortModeState: SortState
    private val viewModeState2: GridSizePreference
    private val menuFilters3: FilterStateStore

    init {
        this.sortModeState = SortState("filteredArtistListState_sortMode", 1, "filteredArtistListState_isDescending", false, "filteredArtistListState_sortModifier")
        // Only the view-mode key gets the split suffix. Its default comes from the current device,
        // and the grid size is stored under its own key.
        this.viewModeState2 = GridSizePreference(presenter, "filteredArtistListState_viewMode".withSplitSuffix(), DeviceInfo.instance.current().defaultViewMode, "filteredArtistListState_viewGridSize")
        // Menu filters start empty, and the LinkedHashSet keeps them in insertion order.
        this.menuFilters3 = FilterStateStore("filteredArtistListState_menuFilters", LinkedHashSet<Int>())
    }

    override val currentMetadataModel: Rx3Preference<String> by FallbackPreference(presenter,
        ArrayUtils.asList(arrayOf("filteredArtistListState_metadataModel", "artistListState_metadataModel")))

    override val menuFilters: FilterStateStore
        get() = menuFilters3

    override val sortState: SortState
        get() = sortModeState

    override fun getFilter(): SmartPlaylist = currentModel

    override fun filter(list: List<NamedField>, projection: Projection, list2: List<QueryOrderBy>, queryGroupBy: QueryGroupBy?): QueryParams =
        FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy)

    override fun setFilter(filter: SmartPlaylist) {
        currentModel = filter
    }

    override val viewModeState: ViewModeState
        get() = viewModeState2

    override fun buildMetadataModel(): MetadataSelectPage {
        return MetadataSelectPage(
            "filteredArtistListState_metadataModel", 15, R.raw.metadata_select_artist,
            "filteredArtistListState_metadataCategoryIndex", TagFormatter
                .missingTokens(setOf("%ar%"))
                .toTypedArray(), "/gmmp/custom_artistlist_metadata.json")
    }

    /**
     * Checks both keys through MetadataPreferences.hasAny, passing enabled through unchanged.
     */
    override fun getMetadataFlag(enabled: Boolean): Boolean {
        val prefKeys = arrayOf("filteredArtistListState_metadataModel", "artistListState_metadataModel")
        return MetadataPreferences.hasAny(ArrayUtils.asList(prefKeys), enabled)
    }
}
