/*
 * One image entry from a Cover Art Archive response, with optional thumbnails.
 */
package prirelor.gmmp.search.art.album.coverartarchive

public data class CoverArtArchiveAlbumArt(
    public val front: Boolean = true,
    public val image: String,
    public val thumbnails: CoverArtArchiveAlbumArtThumbnails? = null,
)
