package prirelor.gmmp.search.musicbrainz

import b4.b_2

/**
 * The list defaults to empty, so a response with no albums still builds.
 */
data class MusicBrainzAlbumResponse(
    @field:b_2("release-groups")
    val albums: List<MusicBrainzAlbum> = emptyList()
)
