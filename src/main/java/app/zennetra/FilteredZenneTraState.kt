package app.zennetra

import albumartist.ZenneTraPresenter
import albumartist.ZenneTraState
import app.media3.MediaActions
import app.filter.FilterProvider
import app.filter.state.FilterState
import app.media.FilterEntity
import app.nav.screens.MetadataSelectPage
import app.preferences.ViewModeState
import app.settings.DisplayConfig
import app.sort.SortState
import app.text.TagFormatter
import app.ui.filter.FilterStateStore
import app.util.MultiKeyPreferenceHolder
import app.viewmode.FallbackViewModeState
import com.frybits.rx.preferences.rx3.Rx3Preference

/**
 * Filtered album artist list state.
 */
class FilteredZenneTraState(presenter: ZenneTraPresenter, filterEntity: FilterEntity)
  : ZenneTraState(presenter), FilterProvider {
  /**
   * Declared before the init block so it already holds a FilterState when initFilter runs, since
   * Kotlin runs property initializers and init blocks in textual order.
   */
  override var filter: FilterState = FilterState()

  /**
   * Properties declared below (sortState, viewModeState, state, currentMetadataModel) are still
   * unassigned while this block runs.
   */
  init {
    initFilter(filterEntity)
    this.filterEntity = filterEntity
  }

  override val sortState: SortState = SortState(
      "filteredZenneTraState_sortMode",
      29,
      "filteredZenneTraState_isDescending",
      false,
      "filteredZenneTraState_sortModifier")

  override val viewModeState: ViewModeState = FallbackViewModeState(presenter,
      listOf("filteredZenneTraState_viewMode"),
      DisplayConfig.layout.gridSize,
      "filteredZenneTraState_viewGridSize")

  override val state = FilterStateStore("filteredZenneTraState_menuFilters", mutableSetOf())

  // Falls back to the unfiltered list's metadata model key.
  override val currentMetadataModel: Rx3Preference<String> by MultiKeyPreferenceHolder(presenter,
      listOf("filteredZenneTraState_metadataModel", "zenneTraState_metadataModel"))

  /**
   * The page is saved under the filtered key only; the unfiltered key in the fallback list is
   * never written here.
   */
  override fun createMetadataModel(): MetadataSelectPage {
    val tags = TagFormatter.fieldsIn(setOf("%aa%")).toTypedArray()
    return MetadataSelectPage(
        "filteredZenneTraState_metadataModel",
        15,
        2131820568,
        "filteredZenneTraState_metadataCategoryIndex",
        tags,
        "/gmmp/custom_zennetra_metadata.json")
  }

  /**
   * Checks the same two keys, in the same order, as the currentMetadataModel fallback above.
   */
  override fun isMetadataCustomized(includeCategory: Boolean): Boolean {
    return MediaActions.hasPreference(listOf(
        "filteredZenneTraState_metadataModel",
        "zenneTraState_metadataModel"), includeCategory)
  }
}
