package subjects

/** Takes values and hands them to its observers. */
interface ValueRelay {
    fun accept(value: Any?)
}
