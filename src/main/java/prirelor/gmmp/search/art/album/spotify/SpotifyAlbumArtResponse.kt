/*
 * Top-level search response body; its albums field wraps the album items.
 */
package prirelor.gmmp.search.art.album.spotify

data class SpotifyAlbumArtResponse(val albums: SpotifyAlbum)
