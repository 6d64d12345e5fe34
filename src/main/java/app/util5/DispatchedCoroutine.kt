/*
 * Settles the race between the caller and its block finishing, so the caller is continued exactly
 * once. Either the result is left for the caller to take directly, or the caller's continuation is
 * resumed later on its own dispatcher.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.util5

import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.recoverResult
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

// The coroutine switchContext runs its block in when the dispatcher changes; the caller is resumed
// on its own dispatcher. decision: 0 undecided, 1 suspended, 2 resumed.
internal class DispatchedCoroutine<in T>(
    context: CoroutineContext,
    uCont: Continuation<T>
) : ScopeCoroutine<T>(context, uCont) {
    val decision = AtomicInteger(0)

    private fun tryResume(): Boolean {
        while (true) {
            when (decision.get()) {
                // If the block finishes before the caller has suspended, the state becomes 2 and
                // nothing is resumed here. A failed compareAndSet means the value just changed, so
                // the loop reads it again.
                0 -> if (decision.compareAndSet(0, 2)) return true
                1 -> return false
                else -> error("Already resumed")
            }
        }
    }

    /**
     * Completion is treated like a resume.
     */
    override fun afterCompletion(state: Any?) {
        afterResume(state)
    }

    override fun afterResume(state: Any?) {
        // Reached only in state 1, when the caller already suspended. recoverResult turns the
        // completion state into a Result.
        if (tryResume()) return
        uCont.intercepted().resumeCancellableWith(recoverResult(state, uCont))
    }
}
