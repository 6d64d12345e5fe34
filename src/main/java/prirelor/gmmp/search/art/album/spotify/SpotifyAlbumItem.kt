/*
 * One album in the results, carrying its list of cover images.
 */
package prirelor.gmmp.search.art.album.spotify

data class SpotifyAlbumItem(val images: List<SpotifyAlbumArt>)
