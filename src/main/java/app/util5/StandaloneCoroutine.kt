/*
 * A coroutine with no result that handles its own uncaught failure instead of leaving it
 * unhandled; the file-level suppressions let it override and call kotlinx internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.util5

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

// The coroutine createCoroutineWithContext starts: an uncaught failure goes to the context's handler.
open class StandaloneCoroutine(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : AbstractCoroutine<Unit>(parentContext, initParentJob, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        // Without a CoroutineExceptionHandler in the context, the library falls back to its global
        // handling.
        handleCoroutineException(context, exception)
        // True tells the job the exception has been handled.
        return true
    }
}
