package event

/** Posted on the main thread after the lyric-sync action has run. */
class TrackSyncedEvent
