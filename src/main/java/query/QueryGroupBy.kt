package query

import app.query.NamedField

/**
 * Grouping fields plus a having condition; EmptyProjection stands for no having clause.
 */
data class QueryGroupBy(val fields: List<NamedField>, val having: Projection = EmptyProjection(), val locked: Boolean = false) {

    // Adds a having condition, joined by AND to any condition already set
    fun withHaving(w: QueryWhereGroup) = copy(having = if (having is EmptyProjection) w else QueryWhereGroup(listOf(having, w), "AND"))

    /** A fixed grouping is kept as given when artist or genre columns are concatenated. */
    val isFixed: Boolean get() = locked
}
