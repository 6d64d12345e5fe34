package app.continuations

import kotlin.coroutines.Continuation

/** A continuation of any result, as the copied coroutine helpers pass them around. */
typealias Resumable = Continuation<Any?>
