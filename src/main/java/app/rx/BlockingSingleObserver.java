/*
 * Latch-based observer for a Single or Completable: onSuccess, onError and onComplete each store
 * any result and count down, so a thread waiting on the latch can then read value or error.
 */
package app.rx;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.concurrent.CountDownLatch;

public final class BlockingSingleObserver<T> extends CountDownLatch implements SingleObserver<T>, CompletableObserver {

    public Disposable upstream;
    public T value;
    public Throwable error;
    public volatile boolean cancelled;

    @Override
    public final void onSubscribe(Disposable d) {
        this.upstream = d;
        // If cancelled was set before the upstream arrived, the upstream is disposed at once.
        if (cancelled) {
            d.dispose();
        }
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onError(Throwable t) {
        this.error = t;
        countDown();
    }

    @Override
    public final void onSuccess(T t) {
        this.value = t;
        countDown();
    }

    public BlockingSingleObserver(int count) {
        super(count);
    }

}
