/*
 * Maps string keys to FanArtTvAlbumArt entries, defaulting to an empty map.
 */
package prirelor.gmmp.search.art.album.fanarttv

data class FanArtTvAlbumArtResponse (

    val albums: Map<String, FanArtTvAlbumArt> = mapOf()

)
