/*
 * Coroutine context key that wraps a ThreadLocal; as a data class, two keys holding the same
 * ThreadLocal are equal.
 */
package app.util.threadlocal

import kotlin.coroutines.CoroutineContext
data class ThreadLocalKey(val threadLocal: ThreadLocal<*>) : CoroutineContext.Key<kotlinx.coroutines.ThreadContextElement<*>>
