package app.frames

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Resumes the wrapped continuation, but reports the given context: a block started undispatched
 * in another context sees that context while its result goes back to the caller.
 */
class StackFrameWrapper(
    private val completion: Continuation<Any?>,
    override val context: CoroutineContext
) : Continuation<Any?>, CoroutineStackFrame {
    override val callerFrame: CoroutineStackFrame?
        get() = completion as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<Any?>) {
        completion.resumeWith(result)
    }
}
