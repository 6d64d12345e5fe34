package app.query

/**
 * Field made from nothing but the name passed in.
 */
data class CustomQueryField(override val fname: String) : NamedField
