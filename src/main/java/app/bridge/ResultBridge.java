package app.bridge;

import app.support.ListenableFuture;

import app.coroutine.Deferred;

import app.purchase.DelegatingAdapter;

public final class ResultBridge {
	/**
	 * Exposes the deferred as a ListenableFuture result by way of a DelegatingAdapter.
	 */
	public static ListenableFuture.Result toResult(Deferred deferred) {
		return ListenableFuture.of(new DelegatingAdapter(deferred));
	}
}
