package app.coroutine

import kotlin.coroutines.AbstractCoroutineContextElement

/**
 * User-defined coroutine name.
 */
public class CoroutineName(
    /**
     * User-defined coroutine name.
     */
    public val name: String
) : AbstractCoroutineContextElement(Key) {
    /**
     * Key for [CoroutineName] instance in the coroutine context.
     */
    public companion object Key : kotlin.coroutines.CoroutineContext.Key<CoroutineName>

    override fun toString(): String = "CoroutineName($name)"

    /**
     * Names compare by value, so two instances with the same name are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is CoroutineName && name == other.name
    }

    /**
     * Hashes only the name, consistent with equals.
     */
    override fun hashCode(): Int = name.hashCode()
}
