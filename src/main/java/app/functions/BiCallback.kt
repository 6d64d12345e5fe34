package app.functions

import kotlin.coroutines.Continuation

/** A suspend block with a receiver, in its compiled form: (receiver, continuation) -> result. */
typealias BiCallback = Function2<Any?, Continuation<Any?>, Any?>
