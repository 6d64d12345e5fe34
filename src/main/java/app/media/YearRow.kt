package app.media

/** One year of the library, as the year list's grouped tracks query returns it (track_year). */
class YearRow(@JvmField val year: Int) {
    override fun equals(other: Any?): Boolean = other is YearRow && other.year == year
    override fun hashCode(): Int = year
    override fun toString(): String = "YearRow(year=$year)"
}
