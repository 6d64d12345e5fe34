/*
 * Holds the playlist list's persisted settings (sort mode and direction, view mode, metadata model
 * and the actions taken when a playlist is selected) plus the isTopLevel flag that the view model
 * sets when it is constructed.
 */
package app.playlistlist

import app.media.Playlist
import app.ui.presenter.BaseDataSource
import app.grid.GridState as GridSize
import app.preferences.ViewModePreference as ViewModeState
import app.sort.SortState
import app.ui.preferences.StringPreferenceDelegate as Preference2Holder
import com.frybits.rx.preferences.rx3.Rx3Preference
import preferences.ParsedIntPreference as ParsedIntPreference2

class PlaylistListState(presenter: PlaylistListViewModel) : BaseDataSource<Playlist>(), PlaylistSelectState,
  playlistlist.PlaylistListPrefs {
  /**
   * Default sort mode is 8, which buildQuery orders by display name, and ascending.
   */
  override val sortState = SortState(
      "playlistListState_sortMode",
      8,
      "playlistListState_isDescending",
      false,
      "intNoSetting")
  override val viewModeState = ViewModeState(0, 1,
      "playlistListState_viewMode",
      "playlistListState_viewGridSize")
  override val gridState: GridSize = GridSize(1, true)
  override val currentMetadataModel: Rx3Preference<String> by Preference2Holder(presenter,
      "playlistListState_metadataModel", "", "")
  /**
   * Built once, on first access, from the playlist file extensions.
   */
  val defaultFilters by lazy { app.media.extensions.FileExtensions.playlistExtensions.toSet() }
  /**
   * Both select actions default to -1 when the preference is unset.
   */
  override val onPlaylistSelectStopped: Int by ParsedIntPreference2("playlistListSelect_onSelectStopped", -1)
  override val onPlaylistSelectPlaying: Int by ParsedIntPreference2("playlistListSelect_onSelectPlaying", -1)
  var isTopLevel: Boolean = false

  override fun getLandscapeAction(): Int = onPlaylistSelectPlaying

  override fun getPortraitAction(): Int = onPlaylistSelectStopped
}
