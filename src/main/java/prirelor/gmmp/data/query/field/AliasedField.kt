/*
 * Wraps a field so it reports an alias as its name.
 */
package prirelor.gmmp.data.query.field

import app.query.NamedField as Field

data class AliasedField(
        val aliasedField: Field,
        val alias: String,
        val aliasWithTable: String) : Field {
    /**
     * Only the bare alias is used as the name, not aliasWithTable.
     */
    override val fname: String = alias
}
