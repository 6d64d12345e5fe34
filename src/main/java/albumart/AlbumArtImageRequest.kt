package albumart

/**
 * The image model of an album artist's picture: Glide loads and caches it by the artist's name.
 */
data class AlbumArtImageRequest(val name: String)
