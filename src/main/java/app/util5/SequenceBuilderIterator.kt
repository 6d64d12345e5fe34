/*
 * Pulls values out of a suspended block one at a time. hasNext resumes the block until it yields a
 * value or a nonempty iterator, or ends. next hands out what was stored. Before the first hasNext
 * in state 0, nextStep must already hold the block's start.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util5

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// The iterator createBlockingCoroutine gives: each read runs the block up to its next yield.
class SequenceBuilderIterator<T> : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {
    // 0 not ready, 1 many not ready, 2 ready, 3 many ready, 4 done, 5 failed
    private var state = 0
    private var nextValue: T? = null
    private var nextIterator: Iterator<T>? = null
    var nextStep: Continuation<Unit>? = null

    override fun hasNext(): Boolean {
        while (true) {
            when (state) {
                0 -> {}
                // The state stays on the yieldAll iterator until it runs dry; then the block is
                // resumed past that call.
                1 -> if (nextIterator!!.hasNext()) {
                    state = 3
                    return true
                } else {
                    nextIterator = null
                }
                4 -> return false
                2, 3 -> return true
                else -> throw exceptionalState()
            }
            // Set to failed before resuming, so a throw out of the block leaves it failed. A yield
            // or a normal end overwrites it.
            state = 5
            val step = nextStep!!
            nextStep = null
            step.resumeWith(Result.success(Unit))
        }
    }

    override fun next(): T {
        when (state) {
            // Example: the block yields 7, so hasNext resumes it and the state goes to 2. next
            // returns 7 and sets the state to 0, so the next hasNext resumes the block again.
            0, 1 -> return nextNotReady()
            3 -> {
                state = 1
                return nextIterator!!.next()
            }
            2 -> {
                state = 0
                @Suppress("UNCHECKED_CAST")
                val result = nextValue as T
                nextValue = null
                return result
            }
            else -> throw exceptionalState()
        }
    }

    private fun nextNotReady(): T {
        if (!hasNext()) throw NoSuchElementException() else return next()
    }

    private fun exceptionalState(): Throwable = when (state) {
        4 -> NoSuchElementException()
        5 -> IllegalStateException("Iterator has failed.")
        else -> IllegalStateException("Unexpected state of the iterator: $state")
    }

    override suspend fun yield(value: T) {
        nextValue = value
        state = 2
        return suspendCoroutineUninterceptedOrReturn { c ->
            nextStep = c
            COROUTINE_SUSPENDED
        }
    }

    override suspend fun yieldAll(iterator: Iterator<T>) {
        // An empty iterator returns without suspending, so state 3 always has an item waiting.
        if (!iterator.hasNext()) return
        nextIterator = iterator
        state = 3
        return suspendCoroutineUninterceptedOrReturn { c ->
            nextStep = c
            COROUTINE_SUSPENDED
        }
    }

    override fun resumeWith(result: Result<Unit>) {
        // The block's failure is rethrown into the hasNext that resumed it.
        result.getOrThrow()
        state = 4
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
