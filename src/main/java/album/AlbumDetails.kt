/*
 * Pairs an album release with its tracks, totals and a mutable checked flag.
 */
package album

import app.media.Release
import app.media.Track2

data class AlbumDetails (val album: Release, val trackList: MutableList<Track2>, val totalTracks: Int, val duration: Int) {

    var checked = false

}
