/*
 * Multicasts a single completion or error to any number of CompletableObservers and replays that
 * terminal to observers that subscribe later. Subscriptions live in a copy-on-write array swapped
 * by compareAndSet. The first onError or onComplete, chosen by the done flag, swaps in
 * TERMINATED_OBSERVERS and notifies everyone in the old array. Each MulticastSubscription holds
 * its subject until disposed, and disposing removes it from the array.
 */
package app.rx.subjects;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Completable;
import app.rx2.ExceptionHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MulticastSubject extends Completable implements CompletableObserver {
    /**
     * Both are empty arrays told apart by identity; TERMINATED_OBSERVERS marks that a terminal has
     * been sent.
     */
    public static final MulticastSubscription[] EMPTY_OBSERVERS;
    public static final MulticastSubscription[] TERMINATED_OBSERVERS;
    /**
     * Written only by the first onError, before the array swap, so a late subscriber that sees the
     * terminated array and finds this null gets onComplete.
     */
    public Throwable error;
    public final AtomicReference<MulticastSubscription[]> observers = new AtomicReference<>(EMPTY_OBSERVERS);
    public final AtomicBoolean done = new AtomicBoolean();

    /**
     * The referenced subject doubles as the disposed flag: null means disposed.
     */
    public static final class MulticastSubscription extends AtomicReference<MulticastSubject> implements Disposable {
        public final CompletableObserver downstream;

        public MulticastSubscription(CompletableObserver actual, MulticastSubject parent) {
            this.downstream = actual;
            lazySet(parent);
        }

        @Override
        public final void dispose() {
            // getAndSet(null) lets only the first dispose call reach remove.
            MulticastSubject andSet = getAndSet(null);
            if (andSet != null) {
                andSet.remove(this);
            }
        }

        @Override
        public final boolean isDisposed() {
            return get() == null;
        }
    }

    static {
        MulticastSubscription[] multicastSubscriptionArr = new MulticastSubscription[0];
        EMPTY_OBSERVERS = multicastSubscriptionArr;
        TERMINATED_OBSERVERS = new MulticastSubscription[0];
    }

    @Override
    public final void subscribeActual(CompletableObserver observer) {
        MulticastSubscription parent = new MulticastSubscription(observer, this);
        // onSubscribe comes first so the observer can dispose before joining; that case is handled
        // after the add.
        observer.onSubscribe(parent);
        while (true) {
            AtomicReference atomicReference = this.observers;
            MulticastSubscription[] multicastSubscriptionArr = (MulticastSubscription[]) atomicReference.get();
            // A late subscriber receives the stored terminal at once instead of joining.
            if (multicastSubscriptionArr == TERMINATED_OBSERVERS) {
                Throwable th = this.error;
                if (th != null) {
                    observer.onError(th);
                    return;
                }
                observer.onComplete();
                return;
            }
            int length = multicastSubscriptionArr.length;
            // Copy-on-write add: for example, 1 subscriber becomes a 2-slot array with this one
            // last; the swap retries while another thread keeps changing the array.
            MulticastSubscription[] multicastSubscriptionArr2 = new MulticastSubscription[(length + 1)];
            System.arraycopy(multicastSubscriptionArr, 0, multicastSubscriptionArr2, 0, length);
            multicastSubscriptionArr2[length] = parent;
            do {
                if (atomicReference.compareAndSet(multicastSubscriptionArr, multicastSubscriptionArr2)) {
                    // The subscription was disposed between onSubscribe and the add, so it is
                    // taken out again.
                    if (parent.get() == null) {
                        remove(parent);
                    }
                    return;
                }
            } while (atomicReference.get() == multicastSubscriptionArr);
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // An upstream that arrives after termination is disposed immediately.
        if (this.observers.get() == TERMINATED_OBSERVERS) {
            d.dispose();
        }
    }

    @Override
    public final void onError(Throwable e) {
        ExceptionHelper.requireNonNull(e, "onError called with a null Throwable.");
        // Only the first terminal call passes this flag; a later error goes to
        // RxJavaPlugins.onError.
        if (this.done.compareAndSet(false, true)) {
            this.error = e;
            // getAndSet both captures the current observers and shuts out new ones, which then
            // take the replay branch.
            for (MulticastSubscription multicastSubscription : this.observers.getAndSet(TERMINATED_OBSERVERS)) {
                multicastSubscription.downstream.onError(e);
            }
            return;
        }
        RxJavaPlugins.onError(e);
    }

    @Override
    public final void onComplete() {
        // A repeat onComplete, or one after onError, does nothing.
        if (this.done.compareAndSet(false, true)) {
            for (MulticastSubscription multicastSubscription : this.observers.getAndSet(TERMINATED_OBSERVERS)) {
                multicastSubscription.downstream.onComplete();
            }
        }
    }

    public final void remove(MulticastSubscription observer) {
        while (true) {
            AtomicReference atomicReference = this.observers;
            MulticastSubscription[] multicastSubscriptionArr3 = (MulticastSubscription[]) atomicReference.get();
            int length = multicastSubscriptionArr3.length;
            // Length 0 covers both the empty and the terminated array, so nothing is removed after
            // termination.
            if (length == 0) {
                return;
            }
            int index;
            int i = 0;
            while (true) {
                if (i >= length) {
                    index = -1;
                    break;
                } else if (multicastSubscriptionArr3[i] == observer) {
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
            if (index < 0) {
                return;
            }
            MulticastSubscription[] multicastSubscriptionArr2;
            if (length == 1) {
                multicastSubscriptionArr2 = EMPTY_OBSERVERS;
            } else {
                // Example: removing index 2 of 3 copies slots 0 to 1 into a 2-slot array.
                multicastSubscriptionArr2 = new MulticastSubscription[(length - 1)];
                System.arraycopy(multicastSubscriptionArr3, 0, multicastSubscriptionArr2, 0, index);
                System.arraycopy(multicastSubscriptionArr3, index + 1, multicastSubscriptionArr2, index, (length - index) - 1);
            }
            do {
                if (atomicReference.compareAndSet(multicastSubscriptionArr3, multicastSubscriptionArr2)) {
                    return;
                }
            } while (atomicReference.get() == multicastSubscriptionArr3);
        }
    }
}
