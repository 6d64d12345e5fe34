package app.query

/**
 * Wraps another field and reports that field's name as its own.
 */
data class CollateNoCaseField(
    val field: NamedField) : NamedField {
    override val fname: String = field.fname
}
