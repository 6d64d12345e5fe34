package app.event

/** A track's file path, posted on the event bus (its lyrics and the lyrics apps are looked up for it). */
class TrackDao(@JvmField val path: String)
