/*
 * Wraps any SingleSource as a Single and, for each subscriber, passes its single value through the
 * mapper before delivering it.
 */
package rx;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

/** The value of a source passed through a mapper (as Single.map). */
public class MappedSingle<T, R> extends Single<R> {
    private final Single<T> source;
    private final Function<? super T, ? extends R> mapper;

    public MappedSingle(SingleSource<T> source, Function<? super T, ? extends R> mapper) {
        this.source = Single.wrap(source);
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super R> observer) {
        // A mapper that throws or returns null turns the success into onError.
        source.map(mapper).subscribe(observer);
    }
}
