/*
 * Holds one artist search match: id, score and name, all defaulted.
 */
package prirelor.gmmp.search.musicbrainz

data class MusicBrainzArtist(
    val id: String? = null,
    val score: Int = 0,
    val name: String? = null
)
