package app.messages

/** A value sent to the mini player: true asks it to collapse its app bar. */
class ValueEvent(@JvmField val value: Any?)
