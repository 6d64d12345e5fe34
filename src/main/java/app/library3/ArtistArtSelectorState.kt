/*
 * Holds the selector's data and settings: the merged artwork list, the target artist, sort and
 * grid preferences, and the stored personal key.
 */
package app.library3

import app.grid.GridState
import app.list.SectionModel
import app.media.ArtistArt
import app.media.Episode
import app.preferences.GridSizePreference
import preferences.StringPreference
import app.sort.SortState as SortSettings

class ArtistArtSelectorState(controller: ArtistArtSelectorController): SectionModel<ArtistArt>() {
	var artists: List<ArtistArt>? = null

	lateinit var artist: Episode

	// Settings
	val sortSettings = SortSettings("artistArtSelector_sortMode", 3, "artistArtSelector_isDescending", false, "intNoSetting")
	override val viewModeState = GridSizePreference(controller, "artistArtSelector_viewMode", 2, "artistArtSelector_viewGridSize")
	val gridSettings = GridState(2, false)
	override fun getCurrentGridState() = gridSettings
	override fun getPriority() = 1

	private val personalKeySetting = StringPreference("artistArtSelector_fanartTvPersonalKey", "")
	var fanArtTvPersonalKey: String by personalKeySetting

	val request = 8231

	/**
	 * New results come first, then the first item per url is kept: existing [a(url1), b(url2)]
	 * plus new [c(url1)] gives [c, b]. The first call stores the list as is, duplicates included.
	 */
	fun mergeArtists(newArtists: List<ArtistArt>) {
		var combinedItems = newArtists

		artists?.let {
			combinedItems = combinedItems + it
			combinedItems = combinedItems.distinctBy { it.url }
		}

		artists = combinedItems
	}
}
