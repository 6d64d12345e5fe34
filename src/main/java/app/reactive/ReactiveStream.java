package app.reactive;

import io.reactivex.rxjava3.core.Flowable;

/**
 * A stream of database results with back-pressure: a Flowable, so the DAOs hand it on as one.
 */
public abstract class ReactiveStream<T> extends Flowable<T> {
}
