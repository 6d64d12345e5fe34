/*
 * Keeps the year list's filter, sort, view-mode, grid and metadata preferences, plus the years
 * query that YearListViewModel builds in reloadData and consumes in bindLifecycle.
 */
package app.player

import app.filter.MediaFilter as LibraryFilter
import app.grid.GridState
import app.list.SectionModel as ListState
import app.media.BaseFilter as YearRangeFilter
import app.media.YearRow
import app.preferences.MetadataPreference
import app.preferences.ViewModePreference as Mapper
import app.query.NamedField
import app.query.TrackColumn
import app.sort.SortState as SettingsProvider
import app.settings.yearGroupingPreference
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Flowable

class YearListState(presenter: YearListViewModel) : ListState<YearRangeFilter>(), headers.HeaderSource {

    var filterType: LibraryFilter? = null
    var pendingLoad = false
    var yearsFlow: Flowable<List<YearRow>>? = null
    val sortPreference = SettingsProvider("yearListState_sortMode", 2, "yearListState_isDescending", false, "intNoSetting")
    val viewPreference = Mapper(0, 1, "yearListState_viewMode", "yearListState_viewGridSize")
    val gridPreference = GridState(1, true)
    /**
     * Created on first access; the view model reads it when mapping rows and watches it to rebuild
     * the list.
     */
    val lazyPreference by lazy { yearGroupingPreference() }
    override val currentMetadataModel: Rx3Preference<String> by MetadataPreference(presenter, "yearListState_metadataModel", "", "")

    /**
     * This method and gridState both return the same GridState instance.
     */
    override fun getCurrentGridState(): GridState
        = gridPreference

    override val gridState: GridState
        get() = gridPreference

    override val sortState: SettingsProvider
        get() = sortPreference

    override val viewModeState: Mapper
        get() = viewPreference

    override fun flatten(): List<NamedField> {
        val superRecords = super.flatten()
        // Sort mode 2 puts YEAR first in the field list, and distinct then drops a YEAR that super
        // already returned. Example: super gives [A, YEAR], so the result is [YEAR, A].
        val years: List<NamedField>? = if (sortPreference.sortMode.value == 2) {
            listOf(TrackColumn.YEAR)
        } else {
            null
        }
        if (years != null) {
            return (years + superRecords).distinct()
        }
        return superRecords
    }

}
