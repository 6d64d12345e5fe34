/*
 * The same pass-through body as the plain variant, except that it is built with an explicit
 * coroutine context handed to the intercepted base.
 */
package app.coroutines2;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;
import app.coroutines3.InterceptedContinuation;

public final class SuspendLambdaWithContext extends InterceptedContinuation {
	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		return result;
	}

	public SuspendLambdaWithContext(Continuation completion, CoroutineContext context) {
		super(completion, context);
	}
}
