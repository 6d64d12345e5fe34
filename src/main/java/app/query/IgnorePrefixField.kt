package app.query

data class IgnorePrefixField(
    val field: NamedField,
    val prefixes: List<String>,
    val alias: String?
) : NamedField {
    override val fname: String = field.fname

    /**
     * For prefix "The", SUBSTR starts at 5, because SQL positions are 1-based and the space is
     * skipped. One LIKE argument is bound per prefix, in order.
     */
    fun generateCaseStatement(aliasedFieldName: String?): String {
        // Each prefix is matched with a LIKE placeholder and skipped together with the following space
        val caseWhen = prefixes.joinToString(" ") { prefix ->
            "WHEN $aliasedFieldName LIKE ? THEN SUBSTR($aliasedFieldName, ${prefix.length + 2}) COLLATE NOCASE"
        }
        return "CASE $caseWhen ELSE $aliasedFieldName COLLATE NOCASE END"
    }
}
