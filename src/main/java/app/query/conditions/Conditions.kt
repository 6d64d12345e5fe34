package app.query.conditions

import app.query.NamedField
import query.QueryWhereClause

/** WHERE conditions of a query. */
object Conditions {
    /** field = value */
    @JvmStatic
    fun eq(field: NamedField, value: Any?): QueryWhereClause = QueryWhereClause(field, "=", value)
}
