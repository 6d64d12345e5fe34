/*
 * Selects the tracks of exactly one year, as smart playlist rules through toQueryParams or as a
 * where condition through buildFilterQuery. Equality and hash depend only on the year, so two
 * filters for 1995 are equal.
 */
package app.media

import app.coroutine.MediaUtils
import app.query.TrackColumn
import app.smartplaylist.FieldRule
import query.Projection
import query.QueryWhereGroup

/** The tracks of one year. */
class SingleYearFilter(var year: Int = 0) : BaseFilter() {

    /**
     * The year also serves as the row id, so 1995 gets id 1995.
     */
    override fun getId(): Long =
        year.toLong()

    override fun getMinYearText(): String? = year.toString()

    // Field 6 is the track year, operator 0 is "=".
    override fun toQueryParams(): ArrayList<FieldRule?> = arrayListOf(FieldRule(6, 0, year.toString()))

    override fun getTypeName() = "SingleYear"

    override fun describe(): String = year.toString()

    override fun buildFilterQuery(): Projection = QueryWhereGroup(listOf(MediaUtils.equalsCondition(TrackColumn.YEAR, year)), "AND")

    override fun equals(other: Any?): Boolean = this === other || other is SingleYearFilter && year == other.year

    override fun hashCode() = year

    override fun toString() = "SingleYear(year=$year)"
}
