/*
 * Single observer that hands the success value or the error to the matching Consumer, keeping the
 * upstream Disposable in the AtomicReference it extends. Both terminal methods first mark the
 * reference DISPOSED, so isDisposed reports true once a result arrives. A consumer that throws is
 * passed to DeviceUtilKt.rethrowFatal and then reported to RxJavaPlugins.onError; when the error
 * consumer fails, the original error and the new one are reported together in a
 * CompositeException.
 */
package app.rx;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import app.util.DeviceUtilKt;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Adapts Consumers to Singles
 */
public final class CallbackConsumerObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable {


    public final Consumer<? super T> onSuccessConsumer;
    public final Consumer<? super Throwable> onErrorConsumer;

    public CallbackConsumerObserver(
            Consumer<? super T> onSuccess,
            Consumer<? super Throwable>onError
    ) {
        this.onSuccessConsumer = onSuccess;
        this.onErrorConsumer = onError;
    }

    @Override
    public final boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // setOnce keeps only the first upstream; a second one is disposed and reported by
        // DisposableHelper.
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public final void onError(Throwable t) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorConsumer.accept(t);
        } catch (Throwable ex) {
            DeviceUtilKt.rethrowFatal(ex);
            RxJavaPlugins.onError(new CompositeException(t, ex));
        }
    }

    @Override
    public final void onSuccess(T t) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onSuccessConsumer.accept(t);
        } catch (Throwable ex) {
            DeviceUtilKt.rethrowFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }
}
