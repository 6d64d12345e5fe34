package app.query

/**
 * Field whose name is identical for every instance, so equality, which checks the exact class and
 * then the name, makes all instances equal.
 */
internal class BlankField : NamedField {
    override val fname: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (BlankField::class.java != other?.javaClass) return false
        return fname == (other as BlankField).fname
    }

    override fun hashCode(): Int = fname.hashCode()
}
