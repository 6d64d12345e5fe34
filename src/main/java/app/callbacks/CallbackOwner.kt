package app.callbacks

/**
 * Something that hands out callbacks bound to itself: [Inner] pairs the owner with one callback,
 * so the callback can be told apart (and dropped) per owner.
 */
interface CallbackOwner {
    class Inner(val outerOwner: CallbackOwner, val callback: (Any?) -> Any?) : (Any?) -> Any? {
        override fun invoke(value: Any?): Any? = callback(value)
    }
}
