/*
 * A continuation whose body rethrows a failed result and otherwise returns the result value
 * unchanged.
 */
package app.coroutines2;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import app.coroutines3.RestrictedContinuation;

public final class SuspendLambda extends RestrictedContinuation {
	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		return result;
	}

	public SuspendLambda(Continuation completion) {
		super(completion);
	}
}
