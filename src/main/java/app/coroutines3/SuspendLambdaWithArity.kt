package app.coroutines3

import kotlin.coroutines.Continuation as Continuation2
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class SuspendLambdaWithArity(override val arity:Int, unsubstituted:Continuation2<Any?>?):InterceptedContinuation(unsubstituted),
																										   FunctionBase<Any?> {

	/**
	 * Starts with no completion, so toString renders it as a lambda.
	 */
	constructor(arity:Int):this(arity, null)

	override fun toString():String =
		if (completion == null) Reflection.renderLambdaToString(this) // this is really just a lambda
		else super.toString() // this is a real coroutine
}
