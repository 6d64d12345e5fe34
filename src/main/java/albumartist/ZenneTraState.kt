/*
 * Holds the album artist list's persisted settings under "zenneTraState_" keys: sort mode (default
 * 29, ascending) and modifier, view mode and grid size, menu filters, and the chosen metadata
 * model. The presenter reads these to build queries, layouts and row text. buildSorts puts the
 * column that a sort mode depends on ahead of the base sort fields. createMetadataModel describes
 * the page where the row text is chosen, and isMetadataCustomized tells the presenter whether to
 * fall back to default row layouts.
 */
package albumartist

import prirelor.gmmp.R
import app.query.AlbumArtistAliases
import app.query.ArtistColumn
import app.query.NamedField
import com.frybits.rx.preferences.rx3.Rx3Preference
import app.device.DeviceInfo
import app.filter.MediaFilter as Filter
import app.ui.filter.FilterStateStore
import app.grid.GridState
import app.ui.presenter.BaseDataSource
import app.nav.screens.MetadataSelectPage
import app.util.MetadataPreferences as MetadataSettings
import app.text.TagFormatter as MetadataTags
import app.media.Podcast
import app.preferences.MetadataPreference as StringPreferenceDelegate
import app.sort.SortState
import app.preferences.GridSizePreference as ViewModeStateHolder
import app.preferences.PrefKeys
import app.preferences.ViewModePreference as ViewModeSource

open class ZenneTraState(presenter: ZenneTraPresenter) : BaseDataSource<Podcast>() {
    var filterType: Filter? = null
    override val sortState = SortState("zenneTraState_sortMode", 29, "zenneTraState_isDescending", false,
        "zenneTraState_sortModifier")
    override val viewModeState: ViewModeSource = ViewModeStateHolder(presenter, PrefKeys.viewMode("zenneTraState_viewMode"),
        DeviceInfo.instance.current().defaultGridSize, "zenneTraState_viewGridSize")
    override val menuFilters = FilterStateStore("zenneTraState_menuFilters", LinkedHashSet<Int>())
    final override val gridState = GridState(1, true)
    override val currentMetadataModel: Rx3Preference<String> by StringPreferenceDelegate(presenter, "zenneTraState_metadataModel", "", "")
    final override val titleResId: Int? = R.string.menu_file_presskey


    /**
     * For mode 20 the result is DATE_ADDED followed by the base sorts. distinct keeps the first
     * occurrence, so the added column stays in front even if the base list already has it. Other
     * modes return the base sorts unchanged.
     */
    final override fun buildSorts(): List<NamedField> {
        val sorts = super.buildSorts()
        val entries = when (sortState.sortMode.value) {
            20 -> listOf(ArtistColumn.DATE_ADDED)
            29 -> listOf(AlbumArtistAliases.aliasedAlbumArtistField)
            else -> null
        }
        if (entries != null) {
            return (entries + sorts).distinct()
        }
        return sorts
    }

    open fun createMetadataModel(): MetadataSelectPage {
        // Only the "%aa%" tag is offered, and only if filterSupported keeps it; otherwise the page
        // gets an empty tag array.
        val tags = MetadataTags.filterSupported(setOf("%aa%")).toTypedArray()
        return MetadataSelectPage("zenneTraState_metadataModel", 15, R.string.sort_album_artist, "zenneTraState_metadataCategoryIndex", tags, "/gmmp/custom_zennetra_metadata.json")
    }

    /**
     * The check is made separately for the landscape and portrait preference.
     */
    open fun isMetadataCustomized(isLandscape: Boolean): Boolean {
        return MetadataSettings.hasPreference("zenneTraState_metadataModel", isLandscape)
    }

}
