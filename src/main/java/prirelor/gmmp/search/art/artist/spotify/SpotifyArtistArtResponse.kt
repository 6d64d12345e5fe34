/*
 * Top-level Spotify search reply, holding only the artists section.
 */
package prirelor.gmmp.search.art.artist.spotify

data class SpotifyArtistArtResponse(
	val artists: SpotifyArtist
)
