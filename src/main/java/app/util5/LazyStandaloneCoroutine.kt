/*
 * Turns a raw two-argument function into a suspend block that runs only once the job is started.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.util5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.intrinsics.startCoroutineCancellable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

// A StandaloneCoroutine started with CoroutineStart.LAZY: the block runs only when the job is started.
class LazyStandaloneCoroutine(
    parentContext: CoroutineContext,
    block: kotlin.jvm.functions.Function2<Any?, Any?, Any?>
) : StandaloneCoroutine(parentContext, true, false) {
    /**
     * Built once, with this coroutine as both the block's scope and its completion, so the block's
     * end completes the job.
     */
    private val continuation = (block as suspend CoroutineScope.() -> Unit).createCoroutineUnintercepted(this, this)

    /**
     * The block is dispatched through the context's interceptor. A cancellation before it begins
     * means it does not run.
     */
    override fun onStart() {
        continuation.startCoroutineCancellable(this)
    }
}
