/*
 * Maps the JSON release-groups array onto albums, defaulting to an empty list.
 */
package prirelor.gmmp.search.musicbrainz

import com.google.gson.annotations.SerializedName

data class MusicBrainzAlbumResponse(
    @field:SerializedName("release-groups")
    val albums: List<MusicBrainzAlbum> = emptyList()
)
