/*
 * Filters tracks to an inclusive year span taken from the first and last entries of years. It
 * gives those bounds as rule parameters, display text and a query group joined with AND.
 */
package app.media

import app.coroutine.MediaUtils
import app.query.TrackColumn
import app.smartplaylist.FieldRule
import query.Projection
import query.QueryWhereGroup

class YearRangeFilter : BaseFilter() {

    /**
     * Must be set and non-empty before any other call. Example: [1990, 1995, 1999] filters 1990 to
     * 1999 and describes itself as "1990 - 1999"; the middle entry only affects equality and
     * hashing.
     */
    lateinit var years: List<Int>

    override fun getId(): Long =
        years[0].toLong()

    override fun getMinYearText(): String? {
        return years.first().toString()
    }

    override fun toQueryParams(): ArrayList<FieldRule?> {
        return arrayListOf(
                FieldRule(6, 3, years.first().toString()),
                FieldRule(6, 5, years.last().toString())
        )
    }

    override fun getTypeName() = "YearRange"

    override fun describe(): String {
        return "${years.first()} - ${years.last()}"
    }

    override fun buildFilterQuery(): Projection {
        val conditions = listOf(
                MediaUtils.greaterOrEqualCondition(TrackColumn.YEAR, years.first()),
                MediaUtils.lessOrEqualCondition(TrackColumn.YEAR, years.last())
        )
        return QueryWhereGroup(conditions, "AND")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is YearRangeFilter && years == other.years
    }

    override fun hashCode() = years.hashCode()

    override fun toString() = "YearRange(yearList=$years)"
}
