package prirelor.gmmp.search.art.artist.spotify

/**
 * Art from spotify.
 */
data class SpotifyArtistArt(
		val width: String,
		val height: String,
		val url: String
)
