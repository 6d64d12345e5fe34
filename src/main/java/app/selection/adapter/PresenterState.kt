package app.selection.adapter

import app.grid.GridState
import app.grid.StateProvider
import app.preferences.ViewModePreference
import app.preferences.ViewModeStateHolder
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable
import optional.Preference2
import playlistlist.PlaylistListPrefs
import preferences.ParsedIntPreference
import selection.SearchSettings

/**
 * The search screen's state: what is searched for (SearchSettings), the row format of each result
 * section (a metadata model per section; empty uses the section's built-in format), the rows of
 * every view mode, the view mode and grid settings, and how many rows a section shows while typing
 * (limitedCount) and once typing paused (fullCount, 0 for all).
 */
class PresenterState(@Suppress("UNUSED_PARAMETER") presenter: SearchViewModel) : SearchSettings(), ViewModeStateHolder, StateProvider,
    PlaylistListPrefs {

    val artistFormat: Rx3Preference<String> = Preference2("searchState_artistMetadataModel", "")
    val albumArtistFormat: Rx3Preference<String> = Preference2("searchState_albumArtistMetadataModel", "")
    val albumFormat: Rx3Preference<String> = Preference2("searchState_albumMetadataModel", "")
    val trackFormat: Rx3Preference<String> = Preference2("searchState_trackMetadataModel", "")
    val albumTrackFormat: Rx3Preference<String> = Preference2("searchState_fileMetadataModel", "")
    val genreFormat: Rx3Preference<String> = Preference2("searchState_genreMetadataModel", "")
    val playlistFormat: Rx3Preference<String> = Preference2("searchState_playlistMetadataModel", "")
    val folderFormat: Rx3Preference<String> = Preference2("searchState_folderMetadataModel", "")
    val composerFormat: Rx3Preference<String> = Preference2("searchState_composerMetadataModel", "")
    val yearFormat: Rx3Preference<String> = Preference2("searchState_yearMetadataModel", "")

    /** The rows of each view mode: the header first, then one format per section type (type + 1). */
    val itemsByMode = HashMap<Int, List<ListItem>>()

    override val viewModeState = ViewModePreference(0, 1, "searchState_viewMode", "searchState_viewGridSize")

    private val gridState = GridState(1, true)

    override fun getCurrentGridState(): GridState = gridState

    /** What a tap on a playlist row does (the playlist list's settings; -1 opens the playlist). */
    private val playlistTapPlaying: Int by ParsedIntPreference("playlistListSelect_onSelectPlaying", -1)
    private val playlistTapStopped: Int by ParsedIntPreference("playlistListSelect_onSelectStopped", -1)

    override fun getLandscapeAction(): Int = playlistTapPlaying

    override fun getPortraitAction(): Int = playlistTapStopped

    /** The view mode as the search screen follows it. */
    val mode = Mode()

    /** Rows per section while the query is being typed. */
    val limitedCount = 5

    /** Rows per section once typing paused: all of them. */
    val fullCount = 0

    inner class Mode {
        /** The view mode setting (its current value first). */
        fun pref(): Rx3Preference<Int> = viewModeState.viewMode

        /** Emits when the view mode or the grid size changes. */
        fun changes(): Observable<Any> = viewModeState.changes
    }

    companion object {
        /** The section types the search looks in (SearchQueries has a query for them). */
        private val TYPES_WITH_QUERY = setOf(0, 1, 2, 4, 5, 7, 8, 9)

        /**
         * A section's row format: the stored metadata model when one is set, else [default].
         */
        @JvmStatic
        fun parseFormat(value: String?, default: ListItem): ListItem {
            if (value.isNullOrBlank()) return default
            return ListItem(default.viewType).apply { applyFormat(value, false) }
        }

        /** The chosen search categories (SearchSettings) that have a query. */
        @JvmStatic
        fun searchableTypes(): Set<Int> = SearchSettings.getCategories().filterTo(LinkedHashSet()) { it in TYPES_WITH_QUERY }
    }
}
