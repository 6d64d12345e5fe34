package app.channels

/** A channel that events are sent into. */
interface EventChannel {
    /** Offers element without waiting: a SendResult.Failed when the channel cannot take it now. */
    fun tryOffer(element: Any?): Any?

    /** Sends element, waiting until the channel takes it. */
    suspend fun send(element: Any?)
}
