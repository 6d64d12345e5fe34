package prirelor.gmmp.search.art.artist.discogs

import b4.b_2

/**
 * Both image fields are null when not set.
 */
data class DiscogsArtistArt(
    val id: Long,
    val thumb: String? = null,
    @field:b_2("cover_image") val cover: String? = null
)
