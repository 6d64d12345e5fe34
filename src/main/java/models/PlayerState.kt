package models

/** The playback state the now playing controls show. */
interface PlayerState
