/*
 * Plain data pairing an id with a url, compared by value.
 */
package app.albumart2

data class AlbumArtSelectorResponse(val id: Long, val url: String)
