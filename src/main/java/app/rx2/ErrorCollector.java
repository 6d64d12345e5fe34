/*
 * Gathers errors from concurrent sources into one Throwable, using compare-and-set, and ends a
 * stream with the result. addError combines each new error with the stored one in a
 * CompositeException. terminate swaps in ExceptionHelper.TERMINATED and returns what was there;
 * after that, new errors go to RxJavaPlugins.onError instead. The tryTerminate methods then send
 * onComplete when nothing was stored, onError with the stored error otherwise, and nothing when an
 * earlier call already terminated.
 */
package app.rx2;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Observer;
import org.reactivestreams.Subscriber;

public final class ErrorCollector extends AtomicReference<Throwable> {
    public final Throwable terminate() {
        Throwable current = this.get();
        // Returns the previous value and leaves TERMINATED in place; a second call gets TERMINATED
        // back, which callers use to tell that they were not first.
        if (current != ExceptionHelper.TERMINATED) {
            return this.getAndSet(ExceptionHelper.TERMINATED);
        }

        return current;
    }


    /**
     * After termination the error goes to RxJavaPlugins.onError and false is returned. The inner loop retries
     * while the value is unchanged. Once another thread changes it, the outer loop rebuilds the
     * combined error.
     */
    public final boolean addError(Throwable error) {
        while (true) {
            Throwable current = this.get();
            if (current == ExceptionHelper.TERMINATED) {
                RxJavaPlugins.onError(error);
                return false;
            }

            // The first error is stored as it is, and later ones wrap the current value; for
            // example, errors A then B give CompositeException(A, B).
            Throwable update = current == null ? error : new CompositeException(current, error);

            do {
                if (this.compareAndSet(current, update)) {
                    return true;
                }
            } while (this.get() == current);
        }
    }


    public final void tryTerminateAndReport() {
        Throwable error = terminate();
        // Used where there is no consumer to notify, so a stored error is handed to RxJavaPlugins.
        if (error != null && error != ExceptionHelper.TERMINATED) {
            RxJavaPlugins.onError(error);
        }
    }

    public final void tryTerminateObserver(Observer<?> observer) {
        Throwable error = terminate();
        // A null result means no error ever arrived, so the stream completes normally.
        if (error == null) {
            observer.onComplete();
            return;
        }
        if (error != ExceptionHelper.TERMINATED) {
            observer.onError(error);
        }
    }


    /** For an observer, the same as tryTerminateObserver. */
    public final void tryTerminateSubscriber(Observer<?> observer) {
        tryTerminateObserver(observer);
    }

    public final void tryTerminateSubscriber(Subscriber<?> consumer) {
        // Same three outcomes as the observer version, sent to a Reactive Streams subscriber.
        Throwable error = terminate();
        if (error == null) {
            consumer.onComplete();
            return;
        }
        if (error != ExceptionHelper.TERMINATED) {
            consumer.onError(error);
        }
    }

}
