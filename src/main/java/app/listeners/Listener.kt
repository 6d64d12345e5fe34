package app.listeners

/** A listener held by SongFilter kind 7. */
interface Listener
