/*
 * Merges each loaded batch of artist art into the shared selector state, then shows the whole
 * merged list.
 */
package app.library3

import io.reactivex.rxjava3.functions.Consumer
import app.media.ArtistArt

class ArtistArtLoadCallback<T : Any>(private val state: ArtistArtSelectorState, private val presenter: ArtistArtSelectorController): Consumer<T> {
	override fun accept(newArtists: T) {
		@Suppress("UNCHECKED_CAST")
		val artists = newArtists as List<ArtistArt>

		state.mergeArtists(artists)

		// With no view attached the merge still happens, and bindLifecycle shows the cached list
		// later.
		presenter.view?.apply {
			state.artists?.let {
				setItems(it.toMutableList())
			}
		}
	}
}
