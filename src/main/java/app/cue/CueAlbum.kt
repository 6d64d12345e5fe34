/*
 * Holds album-level cue metadata plus its file segments; getAllTracks concatenates each segment's
 * tracks in segment order.
 */
package app.cue

internal data class CueAlbum(
    var artist: String = "",
    var title: String = "",
    var genre: String = "",
    var year: Int = 0,
    var albumArt: String? = null,
    val cueSegments: MutableList<CueSegment> = mutableListOf(),
) {
    fun getAllTracks() = ArrayList<CueTrack>().apply {
        cueSegments.forEach {
            addAll(it.entries)
        }
    }
}
