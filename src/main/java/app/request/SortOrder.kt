package app.request

import app.query.NamedField
import query.QueryOrderBy

/**
 * The fields a library list is sorted by, in order of precedence; descending applies to all of them.
 */
data class SortOrder(val fields: List<NamedField>, val descending: Boolean = false) {

    /** The sort as the query builder's order-by terms. */
    fun toOrderBy(): List<QueryOrderBy> = fields.map { QueryOrderBy(it, descending) }
}
