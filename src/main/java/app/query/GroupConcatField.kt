package app.query

/**
 * Uses asName as its name when given, else the wrapped field's name.
 */
data class GroupConcatField(
    val field: NamedField,
    private val separator: String = ", ",
    private val asName: String? = null
) : NamedField {
    override val fname: String = asName ?: field.fname
}
