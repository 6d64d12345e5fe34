package work

import app.cast2.CastPlayer

/**
 * Work the cast player queues from the receiver's callbacks; [kind] says which.
 * 5: playback passed the end of the loaded section (a chapter), so the player moves on to the
 *    next source; the bound is cleared first so later progress updates don't queue it again.
 * 9: the receiver paused or is buffering while the app still shows playing: report paused (1).
 */
class ActionRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val player = target as CastPlayer
        when (kind) {
            5 -> {
                player.pendingPosition = Int.MAX_VALUE
                player.advanceToNext()
            }
            9 -> player.listener.delegateToService(1)
        }
    }
}
