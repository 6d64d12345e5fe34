package app.mapping

import app.query.AliasedField
import app.query.NamedField

/**
 * The plain field behind an alias, for use inside a larger SQL expression (an alias there would
 * write "x AS y" in the middle of it); any other field is returned as it is.
 */
fun resolveField(field: NamedField): NamedField = if (field is AliasedField) field.aliasedField else field
