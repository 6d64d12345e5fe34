/*
 * Looks up artist images on Spotify by running an artist search with the given text. It turns the
 * images of the first hit into ArtistArt. Each image is labelled with its size, such as 640x640,
 * and has no site link. Any error gives an empty list.
 */
package prirelor.gmmp.search.art.artist.spotify

import android.content.Context
import app.artistsearch.ArtistArtSearch
import app.helpers.LogTagged
import app.helpers.NetworkHelper
import app.media.ArtistArt
import app.spotify.auth.SpotifyAuthManager
import app.util.AppUtils

/**
 * Search for artist art from spotify.
 */
class SpotifyArtistArtSearch(private val context: Context) : ArtistArtSearch(), LogTagged {

	/**
	 * Created from the client held by SpotifyAuthManager when this object is built.
	 */
	private val service: SpotifyArtistArtService = SpotifyAuthManager.apiClient.create(SpotifyArtistArtService::class.java)

	/****************** {@link LogTagged} implementation *****************/

	override val logTag: String get() = super<LogTagged>.logTag

	/****************** {@link ArtistArtSearch} implementation **************/

	override fun isAvailable(): Boolean = NetworkHelper.isAvailable(context)

	override fun searchArtist(query: String): List<ArtistArt> {
		return try {
			// Only the first artist hit is used. A null body or no hits falls through to an empty
			// list, and execute() blocks the caller.
			service.search(query = query)
					.execute()
					.body()
					?.artists
					?.items
					?.firstOrNull()
					?.images
					?.map { SpotifyArtistArt -> ArtistArt(SpotifyArtistArt.url, "${SpotifyArtistArt.width}x${SpotifyArtistArt.height}", null) }
					?: emptyList()
		} catch (ex: Exception) {
			// Any exception is logged and turned into an empty list.
			AppUtils.logError(this, ex.message, ex)
			emptyList()
		}
	}
}
