package app.rx;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import app.reactive.errors.ErrorReporter;
import app.reactive.exceptions.CompositeException;
import app.reactive.internal.DisposableHelper;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.util.DeviceUtilKt;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An observer that reacts to the signals it receives through the given consumers.
 */
public final class CallbackLambdaObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {

    public final Consumer<? super T> onNextConsumer;
    public final Consumer<? super Throwable> onErrorConsumer;
    public final Schedulers.Action onCompleteAction;
    public final Schedulers.SubscriptionConsumer onSubscribeConsumer;

    /**
     * Only onNext and onError are supplied. Completion and subscribe use the empty handlers from
     * Schedulers.
     */
    public CallbackLambdaObserver(
            Consumer<? super T> onNext,
            Consumer<? super Throwable> onError) {
        super();
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        this.onCompleteAction = Schedulers.EMPTY_ACTION;
        this.onSubscribeConsumer = Schedulers.EMPTY_CONSUMER;
    }
    @Override
    public final void onNext(T t) {
        // Values after dispose or termination are dropped.
        if (!isDisposed())
            try {
                onNextConsumer.accept(t);
            } catch (Throwable ex) {
                // Fatal errors are rethrown. Otherwise upstream is disposed directly, leaving the
                // reference in place, so the onError below still sees this observer live and
                // delivers the error.
                DeviceUtilKt.rethrowFatal(ex);
                get().dispose();
                onError(ex);
            }
    }

    public final boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }
    @Override
    public final void dispose() {
        DisposableHelper.dispose(this) ;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // The subscribe hook runs only when setOnce accepts d.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                this.onSubscribeConsumer.getClass();
            } catch (Throwable ex) {
                DeviceUtilKt.rethrowFatal(ex);
                d.dispose();
                onError(ex);
            }
        }
    }
    @Override
    public final void onComplete() {
        if (!isDisposed()) {
            // Marked terminated before the action runs, so later signals are ignored.
            lazySet(DisposableHelper.DISPOSED);
            try {
                this.onCompleteAction.getClass();
            } catch (Throwable ex) {
                DeviceUtilKt.rethrowFatal(ex);
                ErrorReporter.report(ex);
            }
        }
    }
    @Override
    public final void onError(Throwable t) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorConsumer.accept(t);
            } catch (Throwable ex) {
                DeviceUtilKt.rethrowFatal(ex);
                // A failing error consumer is reported together with the original error.
                ErrorReporter.report(new CompositeException(t, ex));
            }
        } else {
            // An error after termination or dispose is reported rather than lost.
            ErrorReporter.report(t);
        }
    }
}
