@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)

package app.util5

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.SelectClause1
import kotlin.coroutines.CoroutineContext

// The coroutine createAsyncCoroutine starts: its result is awaited as a Deferred (kept in a
// CompletableDeferred, as the coroutine library's own internal accessors are not callable from here).
open class DeferredCoroutine<T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : AbstractCoroutine<T>(parentContext, initParentJob, active), Deferred<T> {
    private val result = CompletableDeferred<T>()
    override fun onCompleted(value: T) { result.complete(value) }
    override fun onCancelled(cause: Throwable, handled: Boolean) { result.completeExceptionally(cause) }
    override fun getCompleted(): T = result.getCompleted()
    override suspend fun await(): T = result.await()
    override val onAwait: SelectClause1<T> get() = result.onAwait
}
