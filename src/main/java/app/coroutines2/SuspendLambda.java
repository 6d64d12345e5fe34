package app.coroutines2;

import app.util6.ResultKt;

import app.coroutines.Continuation2;

import app.coroutines3.RestrictedContinuation;

public final class SuspendLambda extends RestrictedContinuation {
	@Override
	public final Object invokeSuspend(Object result) {
		// Rethrows a failed result; a successful one is returned unchanged.
		ResultKt.throwOnFailure(result);
		return result;
	}

	public SuspendLambda(Continuation2 completion) {
		super(completion);
	}
}
