package app.tasks

import app.cast2.PlaybackManager
import app.event.SeekPosition

/**
 * Runs a step of the playback manager on its executor. Kind 6 (after casting ended): the local
 * engine, now holding the cast position, carries on playing if playback was going on.
 */
class ManagerRunnable(@JvmField val manager: PlaybackManager, @JvmField val kind: Int) : Runnable {
    override fun run() {
        if (kind == 6 && SeekPosition.getPosition() == 2) {
            manager.start()
        }
    }
}
