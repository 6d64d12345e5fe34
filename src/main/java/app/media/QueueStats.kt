package app.media

/** The number of queue entries whose track exists, and the sum of their durations (seconds). */
data class QueueStats(@JvmField val trackCount: Int, @JvmField val totalDuration: Int)
