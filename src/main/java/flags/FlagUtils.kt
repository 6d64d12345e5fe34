package flags

/** Reading an int flag as a switch. */
object FlagUtils {
    /** A flag is set when its value is not 0. */
    @JvmStatic
    fun isSet(value: Int): Boolean = value != 0
}
