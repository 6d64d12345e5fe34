/*
 * Wraps a downstream Observer with an onSubscribe hook and an on-dispose action. onSubscribe runs
 * the hook before anything reaches downstream, then passes this wrapper down, while dispose runs
 * the action and disposes the upstream. upstream doubles as the state: it becomes DISPOSED after
 * dispose or any terminal signal, so a dispose after completion skips the action and a second
 * onError goes to RxJavaPlugins.
 */
package app.rx;

import app.callbacks2.MultiCallback;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.util.DeviceUtilKt;

public final class SafeObserver<T> implements Observer<T>, Disposable {
    public final Observer<? super T> downstream;
    public final MultiCallback onSubscribeConsumer;
    public Disposable upstream;
    public final Action onDisposeAction;

    public SafeObserver(Observer downstream, MultiCallback onSubscribeConsumer, Action onDisposeAction) {
        this.downstream = downstream;
        this.onSubscribeConsumer = onSubscribeConsumer;
        this.onDisposeAction = onDisposeAction;
    }

    @Override
    public final void onNext(T value) {
        // Items pass straight through, with no disposed check.
        this.downstream.onNext(value);
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream == DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        Disposable d = this.upstream;
        // The DISPOSED check and mark make only the first dispose call run onDisposeAction and
        // dispose the upstream; a failing action is reported, but the upstream is still disposed.
        if (d != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            try {
                onDisposeAction.run();
            } catch (Throwable ex) {
                DeviceUtilKt.rethrowFatal(ex);
                RxJavaPlugins.onError(ex);
            }
            d.dispose();
        }
    }
    @Override
    public final void onSubscribe(Disposable d) {
        Observer<? super T> actual = this.downstream;
        try {
            onSubscribeConsumer.accept(d);
        } catch (Throwable ex) {
            // When the hook throws, downstream still gets onSubscribe, with EmptyDisposable,
            // before onError, as the Observer protocol requires.
            DeviceUtilKt.rethrowFatal(ex);
            d.dispose();
            this.upstream = DisposableHelper.DISPOSED;
            actual.onSubscribe(EmptyDisposable.INSTANCE);
            actual.onError(ex);
            return;
        }
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            actual.onSubscribe(this);
        }
    }
    @Override
    public final void onComplete() {
        Disposable d = this.upstream;
        if (d != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;

            this.downstream.onComplete();

        }
    }
    @Override
    public final void onError(Throwable t) {
        if (this.upstream != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onError(t);
        } else {
            RxJavaPlugins.onError(t);
        }
    }
}
