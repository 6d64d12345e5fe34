package app.model

import app.query.NamedField

/** The selected columns of a query. */
object Columns {
    @JvmStatic
    fun of(vararg fields: NamedField): List<NamedField> = fields.toList()
}
