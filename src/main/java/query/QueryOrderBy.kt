package query

import app.query.NamedField

/**
 * One sort key; descending set to false sorts ascending.
 */
data class QueryOrderBy(val field: NamedField, val descending: Boolean)
