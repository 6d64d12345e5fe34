package app.events

/** Gets the result (or the error) of a fetch. */
interface GestureEventListener {
    fun onResult(error: Exception?, result: Any?)
}
