/*
 * Lazily computes a value once using double-checked locking. The Uninitialized marker means the
 * value is not yet computed, so null is a valid cached result.
 */
package app.util6;

import java.io.Serializable;

import app.functions.ActionCallback;

public final class SynchronizedLazyImpl<T> implements kotlin.Lazy<T>, Serializable {
	public kotlin.jvm.functions.Function0<? extends T> initializer;
	private volatile Object value;
	public final Object lock;

	public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer) {
		this.initializer = initializer;
		this.value = Uninitialized.VALUE;
		this.lock = this;
	}

	@Override
	public T getValue() {
		// Fast path: once a value is stored, this volatile read skips the lock.
		Object current = this.value;
		Uninitialized uninitialized = Uninitialized.VALUE;
		if(current != uninitialized) {
			return (T) current;
		}
		Object result;
		synchronized(this.lock) {
			result = this.value;
			// Checked again under the lock so that concurrent first callers run the initializer
			// only once; the initializer is then dropped.
			if(result == uninitialized) {
				result = this.initializer.invoke();
				this.value = result;
				this.initializer = null;
			}
		}
		return (T) result;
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
