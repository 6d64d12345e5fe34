package app.query

/**
 * Pairs a field with a separately given name, which need not match the field's own.
 */
data class MultiQueryField(
    val field: NamedField,
    override val fname: String
) : NamedField
