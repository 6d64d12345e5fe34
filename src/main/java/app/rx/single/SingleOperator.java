/*
 * Wraps a Single for chaining; map returns RxJava's mapped Single itself, not another wrapper, so
 * later steps chain on it directly.
 */
package app.rx.single;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

/** A Single to chain operators on. */
public final class SingleOperator<T> {
    private final Single<T> source;

    public SingleOperator(Single<T> source) {
        this.source = source;
    }

    public <R> Single<R> map(Function<? super T, ? extends R> mapper) {
        return source.map(mapper);
    }
}
