package bookmark

import app.media.Playable

/**
 * A running session of syncing lyrics to the playing track, posted as a sticky event by the
 * screen that edits timed lyrics. The sync action (startSyncing) starts it at the queue position
 * of the current track, or moves it on to the current track once started.
 */
interface TrackDao {
    /** Whether the session has been started on the track that is playing. */
    var synced: Boolean

    /** Moves the running session on to [track]. */
    fun sync(track: Playable)

    /** Starts the session at [queuePosition] with [track]. */
    fun startSync(queuePosition: Int, track: Playable)
}
