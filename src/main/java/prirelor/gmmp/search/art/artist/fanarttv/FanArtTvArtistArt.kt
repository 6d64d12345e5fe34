package prirelor.gmmp.search.art.artist.fanarttv

/**
 * Art from fanarttv.
 */
data class FanArtTvArtistArt(
		val url: String
)
