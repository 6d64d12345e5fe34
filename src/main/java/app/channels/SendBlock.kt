package app.channels

import kotlin.coroutines.Continuation

/** A block that sends one element into a channel (run by CoroutineBuilders.runBlocking). */
class SendBlock(
    @JvmField val channel: EventChannel,
    @JvmField val element: Any?,
    @JvmField val completion: Continuation<Any?>?
) {
    suspend fun run() {
        channel.send(element)
    }
}
