/*
 * Gson maps the numeric JSON keys 1200, 500 and 250 onto large, medium and small; any key that is
 * absent stays null.
 */
package prirelor.gmmp.search.art.album.coverartarchive

import com.google.gson.annotations.SerializedName

public data class CoverArtArchiveAlbumArtThumbnails(
    @field:SerializedName("1200") public val large: String? = null,
    @field:SerializedName("500") public val medium: String? = null,
    @field:SerializedName("250") public val small: String? = null,
)
