/*
 * Holds an album's albumcover and cdart image lists, both empty by default.
 */
package prirelor.gmmp.search.art.album.fanarttv

data class FanArtTvAlbumArt (

    val albumcover: List<FanArtTvAlbumCover> = listOf(),
    val cdart: List<FanArtTvAlbumCover> = listOf()

)
