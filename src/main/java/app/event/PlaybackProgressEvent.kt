package app.event

import app.media.Playable

/** How far (in ms) the track being left was played, posted when the player changes tracks. */
class PlaybackProgressEvent(@JvmField val position: Int, @JvmField val playable: Playable)
