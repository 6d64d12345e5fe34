package app.durations

import app.time.Durations
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Builds the Long durations of app.time.Durations. */
object DurationBuilder {
    /** value units as a duration (nanoseconds, saturated). */
    @JvmStatic
    fun of(value: Long, unit: DurationUnit): Long = Durations.of(value.toDuration(unit))
}
