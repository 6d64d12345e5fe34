package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/** Marks a context whose undispatched caller keeps its own thread context. */
object ThreadContextMarker : CoroutineContext.Key<CoroutineContext.Element>

/**
 * Whether this frame is the compiled body of a suspend function (the standard library's
 * BaseContinuationImpl, which Kotlin code cannot name), where the walk up the callers ends.
 */
internal fun CoroutineStackFrame.isBaseContinuation(): Boolean {
    var type: Class<*>? = javaClass
    while (type != null) {
        if (type.name == "kotlin.coroutines.jvm.internal.BaseContinuationImpl") return true
        type = type.superclass
    }
    return false
}
