package providers

/** Supplies a value on demand. */
fun interface ValueProvider {
    fun provide(): Any
}
