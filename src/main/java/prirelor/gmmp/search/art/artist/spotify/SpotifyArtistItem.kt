/*
 * One Spotify artist hit, reduced to its list of images.
 */
package prirelor.gmmp.search.art.artist.spotify

data class SpotifyArtistItem(
		val images: List<SpotifyArtistArt>
)
