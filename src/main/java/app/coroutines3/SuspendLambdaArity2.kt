package app.coroutines3

import kotlin.coroutines.Continuation as Continuation2
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class SuspendLambdaArity2(unsubstituted:Continuation2<Any?>?):RestrictedContinuation(unsubstituted),
																				FunctionBase<Any?> {

	/**
	 * Final, so every subclass reports arity 2 and the same string form.
	 */
	final override val arity:Int = 2

	final override fun toString():String =
		if (completion == null) Reflection.renderLambdaToString(this) // this is really just a lambda
		else super.toString() // this is a real coroutine
}
