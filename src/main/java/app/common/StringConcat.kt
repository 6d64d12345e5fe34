package app.common

/** String joining. */
object StringConcat {
    /** The parts one after the other; null parts are "null". */
    @JvmStatic
    fun concat(vararg parts: String?): String = parts.joinToString("")
}
