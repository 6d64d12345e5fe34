package app.media

import app.smartplaylist.FieldRule
import provider.IdProvider
import query.Projection

/**
 * A year filter of the year list and year details screens: a single year, a decade or a range of
 * years. It is stored as JSON under its type name and read back into the class of that name.
 */
abstract class BaseFilter : Metadata(), Song {

    /** The first year of the filter as text, for the list's section index. */
    abstract fun getMinYearText(): String?

    /** The filter as smart playlist rules on the track year. */
    abstract fun toQueryParams(): ArrayList<FieldRule?>

    /** The name the filter is stored under ("YearRange", "Decade", "SingleYear"). */
    abstract fun getTypeName(): String

    /** The text shown for the filter, e.g. "1990 - 1999". */
    abstract fun describe(): String

    /** The row's text (%yr% of the year list's lines). */
    override fun getValue(): String = describe()

    /** The filter as a where condition on the track year. */
    abstract fun buildFilterQuery(): Projection

    /** The tracks of the filter (QueryableItem). */
    override fun getCondition(): Projection = buildFilterQuery()

    /** The name the selection's play actions log for the filter (Song). */
    override fun getName(): String = describe()

    /** The rules of this filter, for merging into another query. */
    fun filters(): List<FieldRule?> = toQueryParams()
}

/** The year filter type, as the year screens name it. */
typealias YearFilter = BaseFilter
