/*
 * Supplies the genre list's saved sort, view-mode, grid and metadata-format settings, and turns
 * the chosen sort mode into the ordered field list the presenter queries with. buildSorts reads
 * sortState each time it is called, so it always reflects the current preference value.
 */
package app.genres

import app.grid.GridState
import app.media.Artist as GenreListResult
import app.media.wrapInList
import app.query.GenreColumn
import app.query.NamedField
import app.sort.SortState as SortPreference
import app.ui.preferences.StringPreferenceDelegate as MetadataModelPreference
import app.ui.presenter.BaseDataSource
import app.preferences.ViewModePreference
import com.frybits.rx.preferences.rx3.Rx3Preference
import app.filter.MediaFilter

open class GenreListConfig(presenter: GenreListPresenter) : BaseDataSource<GenreListResult>() {
    override val sortState = SortPreference("genreListState_sortMode", 7,
            "genreListState_isDescending", false, "intNoSetting")

    override val viewModeState = ViewModePreference(0, 1,
            "genreListState_viewMode", "genreListState_viewGridSize")

    final override val gridState = GridState(1, true)

    /**
     * Stored under the same key that the presenter's metadata menu page and prepareLoad use.
     */
    final override val currentMetadataModel: Rx3Preference<String> by MetadataModelPreference(presenter, "genreListState_metadataModel",
            "", "")

    /**
     * Set once by the presenter's init from its "filter_type" argument.
     */
    var filterType: MediaFilter? = null

    /** The genres observed for the fast-scroll sections (set by the presenter's onReset). */
    var sectionFlowable: io.reactivex.rxjava3.core.Flowable<List<GenreListResult>>? = null

    final override fun buildSorts(): List<NamedField> {
        val sorts = super.buildSorts()
        // Sort mode 7 orders by genre name, 18 by date added
        val priorityProjections = when (sortState.sortMode.value) {
            7 -> wrapInList(GenreColumn.GENRE)
            18 -> wrapInList(GenreColumn.DATE_ADDED)
            else -> null
        }

        priorityProjections?.let {
            // The priority column goes first, and distinct drops its later duplicate: mode 7 with
            // base sorts [DATE_ADDED, GENRE] gives [GENRE, DATE_ADDED].
            return (it + sorts).distinct()
        }

        return sorts
    }
}
