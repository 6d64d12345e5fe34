/*
 * Wraps one image URL string; the url field is required and non-null.
 */
package prirelor.gmmp.search.art.album.fanarttv

data class FanArtTvAlbumCover (

    val url: String

)
