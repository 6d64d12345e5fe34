/*
 * Describes one Discogs result: its id plus optional thumbnail and cover image URLs.
 */
package prirelor.gmmp.search.art.artist.discogs

import com.google.gson.annotations.SerializedName

data class DiscogsArtistArt(
    val id: Long,
    val thumb: String? = null,
    @field:SerializedName("cover_image") val cover: String? = null
)
