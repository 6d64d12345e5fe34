package app.single;

import app.util2.ReceiverRegistration;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.exceptions.Exceptions;

import rx.single.SingleSource;

/**
 * A Single whose work starts at each subscription: the registration runs its block as a
 * coroutine that completes the emitter with the result or the failure.
 */
public final class DeferredSingle<T> extends Single<T> {
    public final ReceiverRegistration source;

    public DeferredSingle(ReceiverRegistration source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        SingleSource.Emitter<T> emitter = new SingleSource.Emitter<>(observer);
        observer.onSubscribe(emitter);
        try {
            source.startFlow(emitter);
        } catch (Throwable error) {
            Exceptions.throwIfFatal(error);
            emitter.onError(error);
        }
    }
}
