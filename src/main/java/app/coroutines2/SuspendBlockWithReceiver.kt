/*
 * Runs a two-argument suspend block as a continuation bound to the given coroutine context. The
 * first resume calls block with receiver and this continuation unless it carries a failure, and
 * the next resume returns the value or rethrows.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines2

import kotlin.coroutines.Continuation as Continuation2
import kotlin.coroutines.CoroutineContext
import app.coroutines3.InterceptedContinuation
import app.support.ErrorLogger

internal class SuspendBlockWithReceiver(
	unsubstituted:Continuation2<Any?>,
	context:CoroutineContext,
	private val block:Function2<Any?, Continuation2<Any?>, Any?>,
	private val receiver:Continuation2<Any?>,
		) : InterceptedContinuation(unsubstituted, context) {

	/**
	 * Moves from 0 to 1 to 2, and at 2 every further resume is reported as an error.
	 */
	var label = 0
	override fun invokeSuspend(`$result`:Result<Any?>):Any? = when (label) {
		0    -> {
			label = 1
			// Rethrows when started with a failure
			`$result`.getOrThrow()
			block(receiver, this)
		}
		1    -> {
			label = 2
			`$result`.getOrThrow()
		}
		else -> {
			ErrorLogger.fail("This coroutine had already completed")
			null
		}
	}
}
