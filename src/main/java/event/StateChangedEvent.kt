package event

/** Posted on a target bus when a playback state setting has changed. */
class StateChangedEvent
