package app.player.ui

/** What the mini player's toolbar shows: position of count, elapsed and total time in seconds. */
class QueueInfo(
    val position: Int,
    val count: Int,
    val elapsedTime: Int,
    val totalTime: Int
)
