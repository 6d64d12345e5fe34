/*
 * Top-level response whose image list defaults to empty when not supplied.
 */
package prirelor.gmmp.search.art.album.coverartarchive

public data class CoverArtArchiveAlbumArtResponse(
    public val images: List<CoverArtArchiveAlbumArt> = emptyList(),
)
