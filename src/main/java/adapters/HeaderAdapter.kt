package adapters

import album.AlbumDetails

/** The header row of a details list, showing the album the list belongs to. */
interface HeaderAdapter {
    fun setAlbum(album: AlbumDetails)
}
