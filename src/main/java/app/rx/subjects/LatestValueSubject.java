/*
 * Producers call onNext, onError or onComplete. Each write bumps a version under the write lock,
 * stores the item in value, then hands it to every SubjectSubscription in the copy-on-write
 * subscribers array. A joining subscription reads value and version under the read lock and
 * replays that item. It uses the version to skip a duplicate live delivery and queues items that
 * arrive during the replay. Termination is recorded in terminal and by swapping in the TERMINATED
 * array.
 */
package app.rx.subjects;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Observer;
import app.rx2.ChunkedList;
import app.rxutil.Signal;
import app.rx2.ExceptionHelper;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// Subject that hands the latest value to each new subscriber.
public final class LatestValueSubject<T> extends Observable<T> implements Observer<T> {
    /**
     * EMPTY and TERMINATED are both zero-length arrays but distinct objects; the code tells them
     * apart by identity, and TERMINATED means no more subscribers are added.
     */
    public static final SubjectSubscription[] EMPTY;
    public static final SubjectSubscription[] TERMINATED;
    /**
     * Holds the latest item, or after termination the COMPLETE or ErrorSignal marker; null means
     * nothing has been emitted yet.
     */
    public final AtomicReference<Object> value = new AtomicReference<>(null);
    public final AtomicReference<SubjectSubscription<T>[]> subscribers;
    public final AtomicReference<Throwable> terminal;
    public final Lock readLock;
    public final Lock writeLock;
    /**
     * Incremented on every write under writeLock and copied into a joining subscription's index,
     * so emitNext can tell whether an item is the one already replayed.
     */
    public long version;

    public static final class SubjectSubscription<T> implements Disposable, ChunkedList.TestPredicate<Object> {
        public final Observer<? super T> actual;
        public final LatestValueSubject<T> parent;
        /**
         * Set once the initial replay is over or was bypassed; after that, emitNext delivers
         * directly without locking.
         */
        public boolean fastPath;
        public ChunkedList<Object> pendingQueue;
        /**
         * True while the replay of the stored item runs; items that arrive then go to
         * pendingQueue.
         */
        public boolean draining;
        /**
         * Set once this subscription has taken its first item, by replay or live, so
         * subscribeActual does not replay after a live item got in first.
         */
        public boolean hasPending;
        public volatile boolean cancelled;
        /**
         * Version read at join time; a live item with the same version is the one being replayed
         * and is dropped.
         */
        public long index;

        public SubjectSubscription(Observer<? super T> actual, LatestValueSubject<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        @Override
        public final void dispose() {
            if (!this.cancelled) {
                this.cancelled = true;
                this.parent.remove(this);
            }
        }

        @Override
        public final boolean isDisposed() {
            return this.cancelled;
        }

        public final void emitNext(long stateIndex, Object value) {
            if (!this.cancelled) {
                if (!this.fastPath) {
                    synchronized (this) {
                        // Example: a subscriber that joined at version 7 and replays that item
                        // ignores emitNext(7, x), since x is the same item.
                        if (this.cancelled || this.index == stateIndex) {
                            return;
                        }
                        // Before or after the replay, a live item marks the subscription as
                        // started and is delivered directly; during the replay it is queued to
                        // keep order.
                        if (!this.draining) {
                            this.hasPending = true;
                        } else if (this.pendingQueue != null) {
                            this.pendingQueue.add(value);
                            return;
                        } else {
                            ChunkedList<Object> queue = new ChunkedList<>();
                            this.pendingQueue = queue;
                            queue.add(value);
                            return;
                        }
                    }
                    this.fastPath = true;
                }
                test(value);
            }
        }

        /**
         * Takes the whole queue under the lock and delivers it outside the lock, looping while new
         * items arrived meanwhile; clearing draining then lets later items take the direct path.
         */
        public final void drainQueue() {
            while (!this.cancelled) {
                ChunkedList<Object> queue;
                synchronized (this) {
                    queue = this.pendingQueue;
                    if (queue == null) {
                        this.draining = false;
                        return;
                    }
                    this.pendingQueue = null;
                }
                queue.forEachWhile(this);
            }
        }

        @Override
        public final boolean test(Object o) {
            // Returns true once a terminal signal has been delivered or the subscription is
            // cancelled, and false after a plain value, so callers know whether to keep
            // delivering.
            if (!this.cancelled) {
                Observer<? super T> observer = this.actual;
                if (o == Signal.COMPLETE) {
                    observer.onComplete();
                } else if (o instanceof Signal.ErrorSignal) {
                    observer.onError(((Signal.ErrorSignal) o).error);
                } else {
                    observer.onNext((T) o);
                    return false;
                }
            }
            return true;
        }
    }

    static {
        SubjectSubscription[] subjectSubscriptionArr = new SubjectSubscription[0];
        EMPTY = subjectSubscriptionArr;
        TERMINATED = new SubjectSubscription[0];
    }

    public LatestValueSubject() {
        super();
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.subscribers = new AtomicReference<>(EMPTY);
        this.terminal = new AtomicReference<>();
    }

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        SubjectSubscription<T> parent = new SubjectSubscription<>(observer, this);
        // onSubscribe runs before joining, so the observer can dispose before any item arrives.
        observer.onSubscribe(parent);
        while (true) {
            AtomicReference atomicReference = this.subscribers;
            SubjectSubscription[] subjectSubscriptionArr = (SubjectSubscription[]) atomicReference.get();
            // A late subscriber gets the terminal at once. ExceptionHelper.TERMINATED in terminal
            // means completion, and anything else is the error.
            if (subjectSubscriptionArr == TERMINATED) {
                Throwable th = this.terminal.get();
                if (th == ExceptionHelper.TERMINATED) {
                    observer.onComplete();
                    return;
                }
                observer.onError(th);
                return;
            }
            int length = subjectSubscriptionArr.length;
            // Copy-on-write add: with 2 subscribers, a new 3-slot array is built with this one at
            // index 2 and swapped in by compareAndSet, retrying if another thread changed the
            // array first.
            SubjectSubscription[] subjectSubscriptionArr2 = new SubjectSubscription[length + 1];
            System.arraycopy(subjectSubscriptionArr, 0, subjectSubscriptionArr2, 0, length);
            subjectSubscriptionArr2[length] = parent;
            do {
                if (atomicReference.compareAndSet(subjectSubscriptionArr, subjectSubscriptionArr2)) {
                    // A dispose that raced with the add found nothing to remove, so the add is
                    // undone here.
                    if (parent.cancelled) {
                        remove(parent);
                        return;
                    }
                    if (!parent.cancelled) {
                        boolean hasValue;
                        Object obj;
                        synchronized (parent) {
                            // Skips the replay if a live item already reached this subscription.
                            if (parent.cancelled || parent.hasPending) {
                                return;
                            }
                            LatestValueSubject<T> latestValueSubject = parent.parent;
                            Lock readLock2 = latestValueSubject.readLock;
                            readLock2.lock();
                            parent.index = latestValueSubject.version;
                            obj = latestValueSubject.value.get();
                            readLock2.unlock();
                            if (obj != null) {
                                hasValue = true;
                            } else {
                                hasValue = false;
                            }
                            // draining is set only when there is an item to replay, so items
                            // arriving meanwhile are queued behind it.
                            parent.draining = hasValue;
                            parent.hasPending = true;
                        }
                        // After a replayed value, items queued during the replay are drained;
                        // after a replayed terminal nothing more is delivered.
                        if (obj != null && !parent.test(obj)) {
                            parent.drainQueue();
                        }
                    }
                    return;
                }
            } while (atomicReference.get() == subjectSubscriptionArr);
        }
    }

    @Override
    public final void onSubscribe(Disposable s) {
        if (this.terminal.get() != null) {
            // An upstream that arrives after termination is disposed at once.
            s.dispose();
        }
    }

    @Override
    public final void onError(Throwable e) {
        ExceptionHelper.requireNonNull(e, "onError called with a null Throwable.");
        AtomicReference<Throwable> atomicReference = this.terminal;
        do {
            // Only the first terminal wins; a later error goes to RxJavaPlugins.onError instead of
            // to the observers.
            if (atomicReference.compareAndSet(null, e)) {
                Signal.ErrorSignal errorSignal = new Signal.ErrorSignal(e);
                Lock writeLock2 = this.writeLock;
                writeLock2.lock();
                this.version++;
                this.value.lazySet(errorSignal);
                writeLock2.unlock();
                // getAndSet hands the terminal to the current subscribers and sends later ones
                // into the terminal branch of subscribeActual.
                for (SubjectSubscription emitNext : this.subscribers.getAndSet(TERMINATED)) {
                    emitNext.emitNext(this.version, errorSignal);
                }
                return;
            }
        } while (atomicReference.get() == null);
        RxJavaPlugins.onError(e);
    }

    @Override
    public final void onComplete() {
        AtomicReference<Throwable> atomicReference = this.terminal;
        ExceptionHelper.TerminatedException terminatedException = ExceptionHelper.TERMINATED;
        // A second onComplete, or one after onError, returns without effect.
        while (!atomicReference.compareAndSet(null, terminatedException)) {
            if (atomicReference.get() != null) {
                return;
            }
        }
        Signal signal = Signal.COMPLETE;
        Lock writeLock2 = this.writeLock;
        writeLock2.lock();
        this.version++;
        this.value.lazySet(signal);
        writeLock2.unlock();
        for (SubjectSubscription emitNext : this.subscribers.getAndSet(TERMINATED)) {
            emitNext.emitNext(this.version, signal);
        }
    }

    @Override
    public final void onNext(T value) {
        ExceptionHelper.requireNonNull(value, "onNext called with a null value.");
        if (this.terminal.get() == null) {
            Lock writeLock2 = this.writeLock;
            writeLock2.lock();
            this.version++;
            this.value.lazySet(value);
            writeLock2.unlock();
            // Iterates the array as it was read; a subscriber that joins after the write replays
            // this item instead, and its index stops a second delivery.
            for (SubjectSubscription emitNext : this.subscribers.get()) {
                emitNext.emitNext(this.version, value);
            }
        }
    }

    public final void remove(SubjectSubscription<T> subscription) {
        while (true) {
            AtomicReference atomicReference = this.subscribers;
            SubjectSubscription[] subjectSubscriptionArr3 = (SubjectSubscription[]) atomicReference.get();
            int length = subjectSubscriptionArr3.length;
            // EMPTY and TERMINATED both have length 0, so a removal after termination does
            // nothing.
            if (length == 0) {
                return;
            }
            int index;
            int i = 0;
            while (true) {
                if (i >= length) {
                    index = -1;
                    break;
                } else if (subjectSubscriptionArr3[i] == subscription) {
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
            if (index < 0) {
                return;
            }
            SubjectSubscription[] subjectSubscriptionArr2;
            if (length == 1) {
                subjectSubscriptionArr2 = EMPTY;
            } else {
                // Example: removing index 1 of 4 copies slot 0 and slots 2 to 3 into a new 3-slot
                // array.
                SubjectSubscription[] subjectSubscriptionArr4 = new SubjectSubscription[(length - 1)];
                System.arraycopy(subjectSubscriptionArr3, 0, subjectSubscriptionArr4, 0, index);
                System.arraycopy(subjectSubscriptionArr3, index + 1, subjectSubscriptionArr4, index, (length - index) - 1);
                subjectSubscriptionArr2 = subjectSubscriptionArr4;
            }
            do {
                // If compareAndSet fails because the array changed, the outer loop rereads it and
                // searches again.
                if (atomicReference.compareAndSet(subjectSubscriptionArr3, subjectSubscriptionArr2)) {
                    return;
                }
            } while (atomicReference.get() == subjectSubscriptionArr3);
        }
    }
}
