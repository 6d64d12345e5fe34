/*
 * Holds the composer list's persisted settings: sort mode and direction, view mode, grid size and
 * metadata model, each stored under a composerListState_ key. The metadata model is stored through
 * the owning ComposerViewModel. buildSorts moves the column tied to the current sort mode to the
 * front of the inherited sort columns.
 */
package album2

import com.frybits.rx.preferences.rx3.Rx3Preference
import app.query.ComposerColumn
import app.query.NamedField
import app.grid.GridState
import app.media.Folder
import app.preferences.MetadataPreference as StringPreferenceDelegate
import app.ui.presenter.BaseDataSource
import app.sort.SortState as SortOptions
import app.preferences.ViewModePreference as ViewModeOptions
import app.filter.MediaFilter

open class ComposerState(viewModel: ComposerViewModel) : BaseDataSource<Folder>() {

    /**
     * Filled in by ComposerViewModel right after construction, from the bundle's filter_type
     * entry.
     */
    var filterType: MediaFilter? = null

    /**
     * The default sort mode is 27, which buildSorts and buildQuery map to the composer column, and
     * the default direction is ascending.
     */
    override val sortState = SortOptions("composerListState_sortMode", 27, "composerListState_isDescending", false, "composerListState_sortModifier")
    override val viewModeState = ViewModeOptions(0, 1, "composerListState_viewMode", "composerListState_viewGridSize")
    final override val gridState = GridState(1, true)
    final override val currentMetadataModel: Rx3Preference<String> by StringPreferenceDelegate(viewModel, "composerListState_metadataModel", "", "")

    final override fun buildSorts(): List<NamedField> {
        val base = super.buildSorts()
        val extra = when (sortState.sortMode.value as Int) {
            27 -> listOf(ComposerColumn.COMPOSER)
            28 -> listOf(ComposerColumn.DATE_ADDED)
            else -> null
        }
        // For example, mode 28 with base [COMPOSER, DATE_ADDED] gives [DATE_ADDED, COMPOSER,
        // DATE_ADDED], which distinct reduces to [DATE_ADDED, COMPOSER], keeping the first copy.
        // Any mode other than 27 or 28 returns base unchanged.
        return if (extra == null) base else (extra + base).distinct()
    }
}
