/*
 * Base for an Observer placed between an upstream and a downstream that can also serve as the
 * downstream's fused queue. onSubscribe stores the upstream and, when it is a QueueDisposable, its
 * queue, then passes itself downstream. clear, isEmpty and dispose forward to those stored
 * objects, so they need onSubscribe to have run first. Terminal signals reach downstream at most
 * once, guarded by done.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.operators.QueueFuseable;

public abstract class BaseFuseableObserver<T, R> implements Observer<T>, QueueDisposable<R> {
    public final Observer<? super R> downstream;
    public Disposable upstream;
    public QueueDisposable<T> queue;
    public boolean done;
    public int sourceMode;

    public BaseFuseableObserver(Observer<? super R> downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void dispose() {
        upstream.dispose();
    }
    @Override
    public final void onSubscribe(Disposable d) {
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            if (d instanceof QueueDisposable) this.queue = (QueueDisposable)d;
            this.downstream.onSubscribe(this);
        }
    }
    @Override
    public final void clear() {
        queue.clear();
    }

    @Override
    public int requestFusion(int mode) {
        QueueFuseable qs = this.queue;
        // Bit 4 is QueueFuseable.BOUNDARY; such requests, or a missing upstream queue, get 0,
        // meaning no fusion, and otherwise the upstream's answer is returned with a non-zero mode
        // kept in sourceMode.
        if (qs != null && (mode & 4) == 0) {
            int m = qs.requestFusion(mode);
            if (m != 0) {
                this.sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        return queue.isEmpty();
    }
    @Override
    public final boolean offer(R r) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }
    @Override
    public final void onError(Throwable t) {
        // A second error after termination goes to RxJavaPlugins.onError instead of downstream.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

}
