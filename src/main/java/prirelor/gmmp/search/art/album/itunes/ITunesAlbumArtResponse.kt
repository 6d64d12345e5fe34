/*
 * Wraps a list of iTunes search results, empty by default.
 */
package prirelor.gmmp.search.art.album.itunes

data class ITunesAlbumArtResponse(

    val results: List<ITunesAlbumArt> = listOf()

)
