/*
 * Holds the album items listed in a search response's albums section.
 */
package prirelor.gmmp.search.art.album.spotify

data class SpotifyAlbum(val items: List<SpotifyAlbumItem>)
