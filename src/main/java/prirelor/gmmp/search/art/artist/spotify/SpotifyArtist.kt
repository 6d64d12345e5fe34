/*
 * Wraps the list of artist hits from a Spotify search reply.
 */
package prirelor.gmmp.search.art.artist.spotify

data class SpotifyArtist(
		val items: List<SpotifyArtistItem>
)
