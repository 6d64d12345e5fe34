/*
 * Observer that forwards items and errors to two Consumers while holding its upstream in the
 * AtomicReference it extends. The complete action and the subscribe consumer are fixed to the
 * Functions empty action and empty consumer. onComplete and onError mark the reference DISPOSED
 * before running their handler, so after any terminal signal onNext ignores further items and a
 * later onError goes to RxJavaPlugins.
 */
package app.rx;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.util.DeviceUtilKt;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An observer that reacts to the signals it receives through the given consumers.
 */
public final class CallbackLambdaObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {

    public final Consumer<? super T> onNextConsumer;
    public final Consumer<? super Throwable> onErrorConsumer;
    public final Action onCompleteAction;
    public final Consumer<? super Disposable> onSubscribeConsumer;

    public CallbackLambdaObserver(
            Consumer<? super T> onNext,
            Consumer<? super Throwable> onError) {
        super();
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        this.onCompleteAction = Functions.EMPTY_ACTION;
        this.onSubscribeConsumer = Functions.emptyConsumer();
    }
    @Override
    public final void onNext(T t) {
        // If the item consumer throws, the upstream is disposed and the exception goes through
        // onError; the reference is not yet DISPOSED then, so the error consumer runs.
        if (!isDisposed())
            try {
                onNextConsumer.accept(t);
            } catch (Throwable ex) {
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
        // Only the first upstream passes setOnce; on a second call the new one is disposed by
        // DisposableHelper and nothing else runs.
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
            lazySet(DisposableHelper.DISPOSED);
            try {
                // getClass() only dereferences the action, so the effect of onComplete here is the
                // DISPOSED mark.
                this.onCompleteAction.getClass();
            } catch (Throwable ex) {
                DeviceUtilKt.rethrowFatal(ex);
                RxJavaPlugins.onError(ex);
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
                // The original error and the consumer's own failure are reported together.
                RxJavaPlugins.onError(new CompositeException(t, ex));
            }
        } else {
            RxJavaPlugins.onError(t);
        }
    }
}
