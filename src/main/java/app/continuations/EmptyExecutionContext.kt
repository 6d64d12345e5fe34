package app.continuations

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** The empty coroutine context, which the helpers compare against by identity. */
object EmptyExecutionContext {
    @JvmField
    val instance: CoroutineContext = EmptyCoroutineContext
}
