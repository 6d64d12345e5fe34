/*
 * Base for fields that apply a named function to another field. It takes that field's name, and
 * equality and hashing both use the function, the field and the aggregate flag.
 */
package app.query

abstract class AggregateField @JvmOverloads constructor(
        val function: String,
        val field: NamedField,
        val isAggregate: Boolean = true
) : NamedField {
    override val fname: String = field.fname

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AggregateField) return false
        return function == other.function && field == other.field && isAggregate == other.isAggregate
    }

    override fun hashCode(): Int {
        var result = function.hashCode()
        result = 31 * result + field.hashCode()
        result = 31 * result + isAggregate.hashCode()
        return result
    }
}
