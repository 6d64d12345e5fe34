/*
 * Latch-based observer that keeps only the first onNext value, disposing the upstream and counting
 * down when it arrives; a later error is not recorded once a value is held. dispose sets cancelled
 * and disposes any upstream, and an upstream arriving after cancellation is disposed in
 * onSubscribe.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.concurrent.CountDownLatch;

public final class BlockingSubscriber<T> extends CountDownLatch implements Observer<Object>, Disposable {

    public Disposable upstream;
    public Object value;
    public Throwable error;
    public volatile boolean cancelled;

    @Override
    public final void onNext(Object t) {
        // value stays null until the first item, so items that still arrive before disposal takes
        // effect are ignored.
        if (value == null) {
            this.value = t;
            this.upstream.dispose();
            countDown();
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.cancelled;
    }

    @Override
    public final void dispose() {
        this.cancelled = true;
        Disposable d = this.upstream;
        if (d != null) {
            d.dispose();
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        this.upstream = d;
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
        if (value == null) {
            this.error = t;
        }
        countDown();
    }

    public BlockingSubscriber(int count) {
        super(count);
    }
}
