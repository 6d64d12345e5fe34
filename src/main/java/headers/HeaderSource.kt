package headers

import app.grid.GridState
import app.preferences.ViewModePreference
import app.sort.SortState
import app.ui.filter.FilterStateStore
import com.frybits.rx.preferences.rx3.Rx3Preference

/**
 * The stored settings of a list screen that its ListPresenter follows: sort, view mode and grid
 * size, grid behaviour, the row metadata model, the menu filters and the title.
 */
interface HeaderSource {
    val sortState: SortState

    val viewModeState: ViewModePreference

    val gridState: GridState

    /** The metadata model (row text lines) chosen for this list. */
    val currentMetadataModel: Rx3Preference<String>

    /** The filters chosen in the list's menu (none by default). */
    val menuFilters: FilterStateStore
        get() = FilterStateStore.NO_FILTER

    /** The list's title (a string resource), if it shows one. */
    val titleResId: Int?
        get() = null
}
