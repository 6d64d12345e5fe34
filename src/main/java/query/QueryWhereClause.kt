/*
 * Describes one condition: a field, an operator and a value; its column list holds only itself.
 */
package query

import app.query.NamedField
import app.media.wrapInList

data class QueryWhereClause(@JvmField val field: NamedField, val operator: String, @JvmField val value: Any?) : Projection() {

    override fun getColumns() = wrapInList(this)
}
