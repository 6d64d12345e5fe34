@file:JvmName("Track2Stats")
package data.model

/**
 * Total time this track has been played, in seconds: its play count times its length (the
 * tracks table keeps the count and the length in milliseconds, not a running total).
 */
val Track2.playTime: Int
    get() = (playCount.toLong() * duration / 1000L).toInt()
