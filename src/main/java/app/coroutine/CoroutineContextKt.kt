/*
 * Combines coroutine contexts with special handling for continuation interceptors. mergeContexts
 * uses hasReplacement to choose between a plain plus and an element-by-element fold.
 * newCoroutineContext builds on that merge and adds Dispatchers.Default when the result has no
 * interceptor. findUndispatchedCaller separately walks caller frames to apply a context to a
 * thread-context element.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ThreadContextElement

/**
 * Elements of context keep their place but take context2's value when keys clash. With
 * handleElementsReplaced, an interceptor taken over this way is removed from the leftovers
 * appended at the end. Example: context [Name a, interceptor I1] and context2 [I2] fold to [Name
 * a, I2], with nothing left to append.
 */
public fun mergeContexts(
    context: CoroutineContext,
    context2: CoroutineContext,
    handleElementsReplaced: Boolean,
): CoroutineContext {
    val hasReplacement = context.hasReplacement()
    val hasReplacement2 = context2.hasReplacement()
    // Neither side has an interceptor, so plain plus is enough, and context2 wins on duplicate
    // keys.
    if (!hasReplacement && !hasReplacement2) {
        return context + context2
    } else {
        // Will replace ones in context by ones from context2 -- however might need to merge
        val replacingCtx = Ref.ObjectRef<CoroutineContext>()
        replacingCtx.element = context2
        var result: CoroutineContext = context.fold(
            initial = EmptyCoroutineContext,
            operation = { acc: CoroutineContext,
                          element: CoroutineContext.Element,
                ->
                val replacingElement = replacingCtx.element[element.key]
                if (replacingElement == null) {
                    return@fold acc + element

                } else {
                    val newAcc = acc + replacingElement
                    return@fold if (handleElementsReplaced && replacingElement.key == ContinuationInterceptor.Key) {
                        // Drop the element already taken over from context2
                        replacingCtx.element =
                            replacingCtx.element.fold<CoroutineContext>(EmptyCoroutineContext) { acc2, el ->
                                if (el !== replacingElement) {
                                    acc2 + el
                                } else {
                                    acc2
                                }
                            }
                        newAcc
                    } else {
                        newAcc
                    }
                }
            }
        )

        // Rebuild the remaining elements of context2
        if (hasReplacement2) {
            replacingCtx.element = replacingCtx.element.fold<CoroutineContext>(
                initial = EmptyCoroutineContext,
                operation = { acc, element -> acc + element }
            )
        }

        // Leftover context2 elements that already replaced a clash, other than a handled
        // interceptor, are added again. Plus keeps one element per key, so context2's value stays.
        result += replacingCtx.element
        return result
    }
}

/**
 * Becomes true once any element has ContinuationInterceptor.Key and never resets. An empty context
 * yields false.
 */
private fun CoroutineContext.hasReplacement(): Boolean = fold(false) { hasAny, element ->
    if (hasAny) {
        hasAny
    } else {
        when (element.key) {
            ContinuationInterceptor.Key -> {
                true
            }

            else -> {
                false
            }
        }
    }
}

public fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = mergeContexts(coroutineContext, context, true)
    val defaultDispatcher = Dispatchers.Default
    // Falls back to the default dispatcher when no interceptor is present
    return if (combined !== defaultDispatcher && combined[ContinuationInterceptor.Key] == null)
        combined + defaultDispatcher else combined
}

public fun Continuation<*>.findUndispatchedCaller(
    context: CoroutineContext,
    value: Any?
): ThreadContextElement<*>? {
    if (this !is CoroutineStackFrame) return null
    if (context[ThreadContextMarker] != null) {
        var frame: CoroutineStackFrame = this
        var result: ThreadContextElement<*>? = null
        // The loop never checks the starting frame, because it moves to the caller first. It stops
        // at the first ThreadContextElement and returns null at a base continuation or a missing
        // caller.
        while (!frame.isBaseContinuation()) {
            frame = frame.callerFrame ?: break // defensive fallback here
            if (frame is ThreadContextElement<*>) {
                result = frame
                break
            }
        }
        result?.updateThreadContext(context)
        return result
    }
    return null
}
