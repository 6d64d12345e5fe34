/*
 * Multicasts each item to the observers subscribed at that moment without storing any, and replays
 * only the terminal to observers that subscribe after it. Subscribers sit in a copy-on-write array
 * replaced by compareAndSet. onError and onComplete swap in TERMINATED_OBSERVERS and notify the
 * old entries. Each SimpleSubscription's own boolean is its disposed flag, checked before every
 * delivery, and disposing removes the subscription from the array.
 */
package app.rx.subjects;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Observer;
import app.rx2.ExceptionHelper;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SimpleSubject<T> extends Observable<T> implements Observer<T> {
    /**
     * TERMINATED_OBSERVERS and EMPTY_OBSERVERS are separate empty arrays, and only identity tells
     * them apart.
     */
    public static final SimpleSubscription[] TERMINATED_OBSERVERS;
    public static final SimpleSubscription[] EMPTY_OBSERVERS = new SimpleSubscription[0];
    /**
     * Written by onError before the swap; null after termination means completion.
     */
    public Throwable error;
    public final AtomicReference<SimpleSubscription<T>[]> subscribers = new AtomicReference<>(EMPTY_OBSERVERS);

    /**
     * The inherited boolean is true once the subscription is disposed.
     */
    public static final class SimpleSubscription<T> extends AtomicBoolean implements Disposable {
        public final Observer<? super T> actual;
        public final SimpleSubject<T> parent;

        public SimpleSubscription(Observer<? super T> actual, SimpleSubject<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        @Override
        public final void dispose() {
            // compareAndSet lets only the first dispose remove the subscription.
            if (compareAndSet(false, true)) {
                this.parent.remove(this);
            }
        }

        @Override
        public final boolean isDisposed() {
            return get();
        }
    }

    static {
        SimpleSubscription[] simpleSubscriptionArr = new SimpleSubscription[0];
        TERMINATED_OBSERVERS = simpleSubscriptionArr;
    }

    public SimpleSubject() {
        super();
    }

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        SimpleSubscription<T> parent = new SimpleSubscription<>(observer, this);
        // The observer learns of its subscription before joining so it can dispose early; a
        // dispose made before the add is undone after it.
        observer.onSubscribe(parent);
        while (true) {
            AtomicReference atomicReference = this.subscribers;
            SimpleSubscription[] simpleSubscriptionArr = (SimpleSubscription[]) atomicReference.get();
            // A subscriber that arrives after termination gets the stored error, or onComplete if
            // there was none.
            if (simpleSubscriptionArr == TERMINATED_OBSERVERS) {
                Throwable th = this.error;
                if (th != null) {
                    observer.onError(th);
                    return;
                }
                observer.onComplete();
                return;
            }
            int length = simpleSubscriptionArr.length;
            // Copy-on-write add: for example, 3 subscribers become a 4-slot array with this one at
            // index 3.
            SimpleSubscription[] simpleSubscriptionArr2 = new SimpleSubscription[(length + 1)];
            System.arraycopy(simpleSubscriptionArr, 0, simpleSubscriptionArr2, 0, length);
            simpleSubscriptionArr2[length] = parent;
            do {
                if (atomicReference.compareAndSet(simpleSubscriptionArr, simpleSubscriptionArr2)) {
                    if (parent.get()) {
                        remove(parent);
                    }
                    return;
                }
            } while (atomicReference.get() == simpleSubscriptionArr);
        }
    }

    @Override
    public final void onSubscribe(Disposable s) {
        if (this.subscribers.get() == TERMINATED_OBSERVERS) {
            s.dispose();
        }
    }

    @Override
    public final void onNext(T value) {
        ExceptionHelper.requireNonNull(value, "onNext called with a null value.");
        // Delivers to the array as read at call time, so a subscriber joining during the loop
        // misses this item; nothing is kept for later subscribers.
        for (SimpleSubscription simpleSubscription : this.subscribers.get()) {
            // Disposed entries still in the array are skipped.
            if (!simpleSubscription.get()) {
                simpleSubscription.actual.onNext(value);
            }
        }
    }

    @Override
    public final void onError(Throwable e) {
        ExceptionHelper.requireNonNull(e, "onError called with a null Throwable.");
        AtomicReference<SimpleSubscription<T>[]> atomicReference = this.subscribers;
        // A second error, or one after onComplete, goes to RxJavaPlugins.onError.
        if (atomicReference.get() == TERMINATED_OBSERVERS) {
            RxJavaPlugins.onError(e);
            return;
        }
        this.error = e;
        for (SimpleSubscription simpleSubscription : atomicReference.getAndSet(TERMINATED_OBSERVERS)) {
            // A subscription that is disposed but not yet removed does not get the error; the
            // error is reported to RxJavaPlugins.onError instead.
            if (simpleSubscription.get()) {
                RxJavaPlugins.onError(e);
            } else {
                simpleSubscription.actual.onError(e);
            }
        }
    }

    @Override
    public final void onComplete() {
        AtomicReference<SimpleSubscription<T>[]> atomicReference = this.subscribers;
        // A repeated onComplete finds the terminated array and does nothing.
        if (atomicReference.get() != TERMINATED_OBSERVERS) {
            for (SimpleSubscription simpleSubscription : atomicReference.getAndSet(TERMINATED_OBSERVERS)) {
                if (!simpleSubscription.get()) {
                    simpleSubscription.actual.onComplete();
                }
            }
        }
    }

    public final void remove(SimpleSubscription<T> observer) {
        SimpleSubscription<T>[] simpleSubscriptionArr;
        int index;
        SimpleSubscription<T>[] simpleSubscriptionArr2;
        while (true) {
            AtomicReference<SimpleSubscription<T>[]> atomicReference = this.subscribers;
            simpleSubscriptionArr = atomicReference.get();
            // Removing from the empty or the terminated array does nothing.
            if (simpleSubscriptionArr == TERMINATED_OBSERVERS || simpleSubscriptionArr == EMPTY_OBSERVERS) {
                return;
            }
            int length = simpleSubscriptionArr.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    index = -1;
                    break;
                } else if (simpleSubscriptionArr[i] == observer) {
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
            if (index < 0) {
                return;
            }
            // When the last subscriber leaves, the shared EMPTY_OBSERVERS is restored, so later
            // removals stop at the identity check above.
            if (length == 1) {
                simpleSubscriptionArr2 = EMPTY_OBSERVERS;
            } else {
                SimpleSubscription<T>[] simpleSubscriptionArr3 = new SimpleSubscription[(length - 1)];
                // Example: removing index 0 of 3 copies nothing from before it and slots 1 to 2
                // from after it into a 2-slot array.
                System.arraycopy(simpleSubscriptionArr, 0, simpleSubscriptionArr3, 0, index);
                System.arraycopy(simpleSubscriptionArr, index + 1, simpleSubscriptionArr3, index, (length - index) - 1);
                simpleSubscriptionArr2 = simpleSubscriptionArr3;
            }
            do {
                // A failed swap rereads the array and repeats the search.
                if (atomicReference.compareAndSet(simpleSubscriptionArr, simpleSubscriptionArr2)) {
                    return;
                }
            } while (atomicReference.get() == simpleSubscriptionArr);
        }
    }
}
