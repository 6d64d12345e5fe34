/*
 * Describes one sort key: a field, and whether it sorts descending.
 */
package query

import app.query.NamedField

data class QueryOrderBy(@JvmField val field: NamedField, @JvmField val descending: Boolean)
