/*
 * Wraps the artists array of an artist search reply, defaulting empty.
 */
package prirelor.gmmp.search.musicbrainz

data class MusicBrainzArtistResponse(
    val artists: List<MusicBrainzArtist> = emptyList()
)
