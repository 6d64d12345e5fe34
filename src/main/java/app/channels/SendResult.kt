package app.channels

/** The outcome of offering an element to an EventChannel. */
sealed class SendResult {
    /** The element was taken. */
    object Sent : SendResult()

    /** The channel could not take the element right away (or is closed). */
    class Failed(@JvmField val cause: Throwable?) : SendResult()
}
