package app.genres.filter

import app.albums2.MergeableNode
import app.filter.FilterProvider
import app.genres.GenreListConfig
import app.genres.GenreListPresenter
import app.preferences.ViewModePreference
import app.query.NamedField
import app.smartplaylist.SmartPlaylist
import app.sort.SortState
import query.Projection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams

/**
 * The genre list shown under a filter (a genre list opened from a filtered screen): its queries go
 * through the filter's smart playlist, and it keeps its own sort and view settings under
 * filteredGenreListState_ keys (the metadata model is the plain list's).
 */
class FilteredGenreListConfig(filterEntity: MergeableNode, presenter: GenreListPresenter) :
    GenreListConfig(presenter), FilterProvider {

    private var filter: SmartPlaylist = SmartPlaylist()

    override fun getFilter(): SmartPlaylist = filter

    override fun setFilter(filter: SmartPlaylist) {
        this.filter = filter
    }

    override fun filter(list: List<NamedField>, projection: Projection, list2: List<QueryOrderBy>, queryGroupBy: QueryGroupBy?): QueryParams =
        FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy)

    init {
        FilterProvider.DefaultImpls.applyFilter(this, filterEntity)
        filterType = filterEntity
    }

    override val sortState = SortState("filteredGenreListState_sortMode", 7,
        "filteredGenreListState_isDescending", false, "intNoSetting")

    override val viewModeState = ViewModePreference(0, 1,
        "filteredGenreListState_viewMode", "filteredGenreListState_viewGridSize")
}
