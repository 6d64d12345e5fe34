/*
 * Adapts a Kotlin Deferred to a Guava ListenableFuture through CallbackToFutureAdapter, with a
 * DelegatingAdapter built around the Deferred as the resolver.
 */
package app.bridge;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;

import kotlinx.coroutines.Deferred;

import app.purchase.DelegatingAdapter;

public final class ResultBridge {
	public static ListenableFuture toResult(Deferred deferred) {
		return CallbackToFutureAdapter.getFuture(new DelegatingAdapter(deferred));
	}
}
