package app.shuffle

/**
 * The content of a smart playlist shown in random order: the track list screen, whose query takes
 * the playlist's own order (order 0 is random), so no separate screen is needed.
 */
typealias ShuffleFragment = app.tracklist.TrackListFragment
