package app.coroutine

import kotlin.coroutines.CoroutineContext

/** Builds the context of a new coroutine from its parent's and the one it is started with. */
object CoroutineContexts {
    /** context2's elements win over context's; isNewCoroutine lets a copyable element be copied. */
    @JvmStatic
    fun newCoroutineContext(context: CoroutineContext, context2: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext =
        mergeContexts(context, context2, isNewCoroutine)
}
