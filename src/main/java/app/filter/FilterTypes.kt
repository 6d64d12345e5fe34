package app.filter

/** No filter: a list of the whole library. */
class NoFilter : MediaFilter()

/** A list limited to the tracks of a smart playlist file, optionally narrowed by a sub filter. */
typealias PlaylistFileFilter = app.albums2.SmartPlaylistFileFilter

/** The filter that narrows a playlist-file filter: a query node that merges into it. */
typealias SubFilter = app.albums2.MergeableNode
