package app.query

data class AliasedField(
    val aliasedField: NamedField,
    val alias: String,
    val aliasWithTable: String
) : NamedField {
    /**
     * Reports the alias as its name, not the wrapped field's name.
     */
    override val fname: String = alias
}
