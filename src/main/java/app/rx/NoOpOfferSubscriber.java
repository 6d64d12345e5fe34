/*
 * Base QueueDisposable whose final offer always throws UnsupportedOperationException, so
 * subclasses support only polling.
 */
package app.rx;

import io.reactivex.rxjava3.operators.QueueDisposable;

public abstract class NoOpOfferSubscriber<T> implements QueueDisposable<T> {

    @Override
    public final boolean offer(T element) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
