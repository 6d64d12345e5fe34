package rx;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/** The values of a source, each passed through a mapper. */
public final class TransformedObservable<T, R> extends MappedObservable<T, R> {
    public TransformedObservable(ObservableSource<T> source, Function<? super T, ? extends R> mapper) {
        super(source, mapper);
    }
}
