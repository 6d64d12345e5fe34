/*
 * Holds a coroutine that starts active and is attached to its parent's job. Its completion hook is
 * the only place that wakes the waiting thread.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.util5

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.EventLoop
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

// The coroutine blockingRun waits for: the blocked thread is woken when it completes.
internal class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    private val blockedThread: Thread,
    val eventLoop: EventLoop?
) : AbstractCoroutine<T>(parentContext, true, true) {

    override val isScopedCoroutine: Boolean get() = true

    override fun afterCompletion(state: Any?) {
        // If the coroutine completes on the blocked thread itself, that thread is running rather
        // than parked, so it needs no unpark.
        if (Thread.currentThread() != blockedThread) {
            LockSupport.unpark(blockedThread)
        }
    }
}
