package app.media

import app.coroutine.MediaUtils
import app.query.TrackColumn
import app.smartplaylist.FieldRule
import query.Projection
import query.QueryWhereGroup

/** The tracks of the ten years from [decade] (a year ending in 0) on. */
class DecadeFilter(var decade: Int = 0) : BaseFilter() {

    override fun getId(): Long =
        decade.toLong()

    override fun getMinYearText(): String? = decade.toString()

    // Field 6 is the track year, operators 3 and 5 are ">=" and "<=".
    override fun toQueryParams(): ArrayList<FieldRule?> = arrayListOf(
        FieldRule(6, 3, decade.toString()),
        FieldRule(6, 5, (decade + 9).toString())
    )

    override fun getTypeName() = "Decade"

    override fun describe(): String = "${decade}s"

    override fun buildFilterQuery(): Projection = QueryWhereGroup(listOf(
        MediaUtils.greaterOrEqualCondition(TrackColumn.YEAR, decade),
        MediaUtils.lessOrEqualCondition(TrackColumn.YEAR, decade + 9)
    ), "AND")

    override fun equals(other: Any?): Boolean = this === other || other is DecadeFilter && decade == other.decade

    override fun hashCode() = decade

    override fun toString() = "Decade(decade=$decade)"
}
