package function

/** Maps one value to another. */
fun interface Transformer<A, B> {
    fun apply(p: A): B
}
