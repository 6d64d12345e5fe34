/*
 * Base for queue disposables that also carry AtomicInteger state; offer is final and always
 * throws, so subclasses support only polling.
 */
package app.rx;

import io.reactivex.rxjava3.operators.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicIntegerSubscriber<T> extends AtomicInteger implements QueueDisposable<T> {

    @Override
    public final boolean offer(T element) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
