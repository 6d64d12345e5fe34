package app.library

import app.db.SavedTrack

/** Receives the track rows of a query, one call per row. */
fun interface TrackCallback {
    operator fun invoke(track: SavedTrack)
}
