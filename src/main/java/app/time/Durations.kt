package app.time

import kotlin.time.Duration.Companion.nanoseconds

/**
 * Durations kept as a Long count of nanoseconds; INFINITE and NEG_INFINITE stand for the unbounded
 * ones, and sums saturate at them.
 */
object Durations {
    @JvmField
    val INFINITE: Long = Long.MAX_VALUE

    @JvmField
    val NEG_INFINITE: Long = -Long.MAX_VALUE

    @JvmStatic
    fun plus(a: Long, b: Long): Long = of(toDuration(a) + toDuration(b))

    @JvmStatic
    fun negate(a: Long): Long = -a

    internal fun toDuration(value: Long) = when (value) {
        INFINITE -> kotlin.time.Duration.INFINITE
        NEG_INFINITE -> -kotlin.time.Duration.INFINITE
        else -> value.nanoseconds
    }

    internal fun of(duration: kotlin.time.Duration): Long = when {
        duration.isInfinite() -> if (duration.isPositive()) INFINITE else NEG_INFINITE
        else -> duration.inWholeNanoseconds.coerceIn(NEG_INFINITE, INFINITE)
    }
}
