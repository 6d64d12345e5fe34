/*
 * Holds the thumbnail and background image lists parsed from a fanart.tv artist lookup.
 */
package prirelor.gmmp.search.art.artist.fanarttv

data class FanArtTvArtistArtResponse(
	val artistbackground: List<FanArtTvArtistArt> = emptyList(),
	val artistthumb: List<FanArtTvArtistArt> = emptyList()
)
