/*
 * Queue-drain base for an Observer: wip counts drain requests, queue holds values that could not
 * be emitted at once, and subclasses define accept to deliver one value downstream. drainLoop
 * emits directly when no other drain is active and the queue is empty. Otherwise it queues the
 * value and leaves the draining to CommonUtils.drainLoop, run by whichever caller owns wip.
 */
package app.rx;

import app.queue.LinkedNonBlockingQueue;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import app.support.CommonUtils;
import app.util.QueueDrainPadding;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FlowableWithSignal<T, U, V> extends QueueDrainPadding implements Observer<T> {
    public final Observer downstream;
    public final LinkedNonBlockingQueue queue;

    public volatile boolean cancelled;

    public volatile boolean done;
    public final AtomicInteger wip = new AtomicInteger();

    public FlowableWithSignal(Observer actual, LinkedNonBlockingQueue queue) {
        downstream = actual;
        this.queue = queue;
    }
    public abstract void accept(Observer a, Object v);
    public final boolean tryEnter() {
        return wip.getAndIncrement() == 0;
    }
    public final void drainLoop(Object v, Disposable dispose) {
        AtomicInteger w = this.wip;
        int missed = w.get();

        var a = downstream;
        var q = queue;

        if (missed == 0) {
            if (w.compareAndSet(0, 1)) {
                if (q.isEmpty()) {
                    accept(a, v);
                    // A result above 0 means another caller signalled while accept ran, for
                    // example wip went from 1 to 2, so this caller keeps ownership and drains.
                    if (w.addAndGet(-1) == 0) {
                        return;
                    }
                } else {
                    q.offer(v);
                }
            } else {
                q.offer(v);
                if (!tryEnter()) {
                    return;
                }
            }
        } else {
            q.offer(v);
            if (!tryEnter()) {
                return;
            }
        }

        CommonUtils.drainLoop(q, a, dispose, this);
    }
}
