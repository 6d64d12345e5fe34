package app.callbacks

/** The track the sticky event carries. */
val app.event.CurrentTrackEvent.track: app.media.Track2? get() = currentTrack
