package operators;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import rx.MappedObservable;

/** The values of a source, each passed through a mapper. */
public final class MapOperator<T, R> extends MappedObservable<T, R> {
    public MapOperator(ObservableSource<T> source, Function<? super T, ? extends R> mapper) {
        super(source, mapper);
    }
}
