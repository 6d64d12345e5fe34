/*
 * One iTunes search result; a null artworkUrl100 is skipped by the search.
 */
package prirelor.gmmp.search.art.album.itunes

data class ITunesAlbumArt(

    val artworkUrl100: String? = null

)
