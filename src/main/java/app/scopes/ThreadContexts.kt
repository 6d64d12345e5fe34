package app.scopes

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Installs the thread-local state of a context's ThreadContextElements on the current thread,
 * and puts the old state back.
 */
object ThreadContexts {
    /** Installs the elements' states and returns the old ones, for restore. */
    @JvmStatic
    fun update(context: CoroutineContext, countOrElement: Any?): Any? {
        val oldStates = ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()
        context.fold(Unit) { _, element ->
            if (element is ThreadContextElement<*>) {
                @Suppress("UNCHECKED_CAST")
                val threadElement = element as ThreadContextElement<Any?>
                oldStates.add(threadElement to threadElement.updateThreadContext(context))
            }
        }
        return oldStates
    }

    /** Puts back the states update returned, last installed first. */
    @JvmStatic
    fun restore(context: CoroutineContext, oldState: Any?) {
        @Suppress("UNCHECKED_CAST")
        val oldStates = oldState as? List<Pair<ThreadContextElement<Any?>, Any?>> ?: return
        for ((element, state) in oldStates.asReversed()) {
            element.restoreThreadContext(context, state)
        }
    }
}
