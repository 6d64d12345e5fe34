package query

import app.query.NamedField

/**
 * One JOIN of a query: the table to add (it may carry an alias, "artists as albumartists"), its
 * column, the column already in the query that it must equal, and the join type (INNER, LEFT).
 */
class Join(
    @JvmField val table: String,
    @JvmField val leftField: NamedField,
    @JvmField val rightField: NamedField,
    @JvmField val joinType: String
) {
    /** "<type> JOIN <table> ON <left> = <right>", built once. */
    val sql: String by lazy {
        "$joinType JOIN $table ON ${QueryBuilder.fieldToSqlWithTable(leftField)} = ${QueryBuilder.fieldToSqlWithTable(rightField)}"
    }
}
