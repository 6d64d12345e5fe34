package app.coroutine

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/** A coroutine that is its own job and scope, started with start(...) and completed by its block. */
@OptIn(InternalCoroutinesApi::class)
abstract class BaseCoroutine<T>(parentContext: CoroutineContext) : AbstractCoroutine<T>(parentContext, true, true)
