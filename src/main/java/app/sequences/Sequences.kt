package app.sequences

/** A sequence of items. */
interface ItemSequence<T> : Sequence<T>

/** A sequence that can be gone through only once. */
class OnceSequence<T>(source: Sequence<T>) : ItemSequence<T> {
    private val once = source.constrainOnce()
    override fun iterator(): Iterator<T> = once.iterator()
}
