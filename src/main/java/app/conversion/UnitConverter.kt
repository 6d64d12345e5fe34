package app.conversion

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/** Converts a count between duration units (truncating, saturating as TimeUnit does). */
object UnitConverter {
    @JvmStatic
    fun convert(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
        targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
}
