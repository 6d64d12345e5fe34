package app.coroutine

/** Completes a waiting operation with a value (null when it has none). */
fun interface CompletionHandle {
    fun complete(value: Any?)
}
