package app.collections

/**
 * Lists made from arrays or from single elements. Each function takes the elements as varargs
 * (from Java: an array or separate elements) or, from Kotlin, an array.
 */
object ArrayUtils {
    @JvmStatic
    fun <T> asList(vararg items: T): List<T> = items.asList()

    @JvmStatic
    @JvmName("asListOfArray")
    fun <T> asList(items: Array<out T>): List<T> = items.asList()

    @JvmStatic
    fun <T> listOf(vararg items: T): List<T> = items.toList()

    @JvmStatic
    @JvmName("listOfArray")
    fun <T> listOf(items: Array<out T>): List<T> = items.toList()

    @JvmStatic
    fun <T> toList(vararg items: T): List<T> = items.toMutableList()

    @JvmStatic
    @JvmName("toListOfArray")
    fun <T> toList(items: Array<out T>): List<T> = items.toMutableList()

    @JvmStatic
    fun <T> toCollection(vararg items: T): MutableList<T> = items.toMutableList()

    @JvmStatic
    @JvmName("toCollectionOfArray")
    fun <T> toCollection(items: Array<out T>): MutableList<T> = items.toMutableList()

    @JvmStatic
    fun <T> arrayListOf(vararg items: T): ArrayList<T> = ArrayList(items.asList())

    @JvmStatic
    @JvmName("arrayListOfArray")
    fun <T> arrayListOf(items: Array<out T>): ArrayList<T> = ArrayList(items.asList())

    @JvmStatic
    fun <T> toArrayList(vararg items: T): ArrayList<T> = ArrayList(items.asList())

    @JvmStatic
    fun <T> toIterable(vararg items: T): Iterable<T> = items.asList()

    /** The element at index, or null when there is none. */
    @JvmStatic
    fun <T> getOrNull(index: Int, items: Array<out T>): T? = items.getOrNull(index)

    /**
     * The items as text, separated by separator (", " when null). The flags tell which of the
     * other parts are left at their defaults; none is used here.
     */
    @JvmStatic
    fun join(items: Array<*>, separator: CharSequence?, flags: Int): String =
        items.joinToString(separator ?: ", ")

    /** Thrown when a counted index passes Int.MAX_VALUE. */
    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}
