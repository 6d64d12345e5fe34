/*
 * Keeps the settings of a filtered ZenneTra list under its own preference keys and carries the
 * filter applied to that list. The constructor applies the given FilterEntity through
 * FilterProvider's default logic and records it as filterType, and filter() builds query params
 * from the held FilterState the same way. Metadata settings also read the unfiltered list's keys.
 */
package app.zennetra

import albumartist.ZenneTraPresenter
import albumartist.ZenneTraState
import app.util.MetadataPreferences as MediaActions
import app.filter.FilterProvider
import app.smartplaylist.SmartPlaylist as FilterState
import app.albums2.MergeableNode as FilterEntity
import app.nav.screens.MetadataSelectPage
import app.preferences.ViewModePreference as ViewModeState
import app.device.DeviceInfo
import app.preferences.PrefKeys
import app.query.NamedField
import prirelor.gmmp.R
import query.Projection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import app.sort.SortState
import app.text.TagFormatter
import app.ui.filter.FilterStateStore
import app.settings.PreferenceProvider as MultiKeyPreferenceHolder
import app.preferences.GridSizePreference as FallbackViewModeState
import com.frybits.rx.preferences.rx3.Rx3Preference

/**
 * Filtered album artist list state.
 */
class FilteredZenneTraState(presenter: ZenneTraPresenter, filterEntity: FilterEntity)
  : ZenneTraState(presenter), FilterProvider {
  /**
   * Starts as a default FilterState until setFilter replaces it.
   */
  private var filter: FilterState = FilterState()

  override fun getFilter(): FilterState = filter

  override fun setFilter(filter: FilterState) {
    this.filter = filter
  }

  override fun filter(list: List<NamedField>, projection: Projection, list2: List<QueryOrderBy>, queryGroupBy: QueryGroupBy?): QueryParams =
      FilterProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy)

  init {
    // Kotlin runs init blocks and property initializers in source order, so this runs after filter
    // is set but before the properties declared below are assigned.
    FilterProvider.DefaultImpls.applyFilter(this, filterEntity)
    this.filterType = filterEntity
  }

  override val sortState: SortState = SortState(
      "filteredZenneTraState_sortMode",
      29,
      "filteredZenneTraState_isDescending",
      false,
      "filteredZenneTraState_sortModifier")

  /**
   * Receives the current device's default grid size alongside the view mode and grid size keys.
   */
  override val viewModeState: ViewModeState = FallbackViewModeState(presenter,
      PrefKeys.viewMode("filteredZenneTraState_viewMode"),
      DeviceInfo.instance.current().defaultGridSize,
      "filteredZenneTraState_viewGridSize")

  /**
   * Starts empty; LinkedHashSet keeps the filter ids in insertion order.
   */
  override val menuFilters = FilterStateStore("filteredZenneTraState_menuFilters", LinkedHashSet<Int>())

  // Falls back to the unfiltered list's metadata model key.
  override val currentMetadataModel: Rx3Preference<String> by MultiKeyPreferenceHolder(presenter,
      listOf("filteredZenneTraState_metadataModel", "zenneTraState_metadataModel"))

  override fun createMetadataModel(): MetadataSelectPage {
    // Only the tags that TagFormatter supports survive, so the array can be empty.
    val tags = TagFormatter.filterSupported(setOf("%aa%")).toTypedArray()
    return MetadataSelectPage(
        "filteredZenneTraState_metadataModel",
        15,
        R.raw.metadata_select_albumartist,
        "filteredZenneTraState_metadataCategoryIndex",
        tags,
        "/gmmp/custom_zennetra_metadata.json")
  }

  override fun isMetadataCustomized(includeCategory: Boolean): Boolean {
    // Checks the same two keys that currentMetadataModel reads, so a setting stored under the
    // unfiltered key also counts.
    return MediaActions.hasAny(listOf(
        "filteredZenneTraState_metadataModel",
        "zenneTraState_metadataModel"), includeCategory)
  }
}
