package app.event

/**
 * Asks the service's broadcast component to announce a playback change to other apps; action is
 * the change's name (e.g. "gmmp_track_changed").
 */
class BroadcastEvent(@JvmField val action: String)
