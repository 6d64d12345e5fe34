/*
 * Lazy holder like SynchronizedLazyImpl but without locking or volatile, so concurrent first calls
 * can each run the initializer.
 */
package app.util6;

import java.io.Serializable;

import app.functions.ActionCallback;

public final class UnsafeLazyImpl<T> implements kotlin.Lazy<T>, Serializable {
	public ActionCallback<? extends T> initializer;
	private Object value = Uninitialized.VALUE;

	@Override
	public T getValue() {
		Object value = this.value;
		if(value == Uninitialized.VALUE) {
			value = this.initializer.invoke();
			this.value = value;
			// Dropping the initializer after its first run releases whatever it captured.
			this.initializer = null;
		}

		return (T) value;
	}

	@Override
	public String toString() {
		return this.value != Uninitialized.VALUE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}

	@Override
	public boolean isInitialized() {
		return this.value != Uninitialized.VALUE;
	}
}
