/*
 * Describes one album image: width, height and URL, all as strings.
 */
package prirelor.gmmp.search.art.album.spotify

data class SpotifyAlbumArt(val width: String, val height: String, val url: String)
