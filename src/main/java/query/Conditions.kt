package query

import app.query.NamedField

/** field = value, as a condition of a query's where group. */
fun equalsCondition(field: NamedField, value: Any?): QueryWhereClause = QueryWhereClause(field, "=", value)

/** field IN (values). */
fun inCondition(field: NamedField, values: List<*>?): QueryWhereClause = QueryWhereClause(field, "IN", values)

/** This field = value. */
@JvmName("fieldEqualsCondition")
fun NamedField.equalsCondition(value: Any?): QueryWhereClause = QueryWhereClause(this, "=", value)
