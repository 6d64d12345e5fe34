/*
 * Wraps any ObservableSource as an Observable. On each subscribe it subscribes the observer to a
 * new map over the source, so every subscriber gets its own upstream subscription.
 */
package rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Function;

/** The values of a source, each passed through a mapper (as map). */
public class MappedObservable<T, R> extends Observable<R> {
    private final Observable<T> source;
    private final Function<? super T, ? extends R> mapper;

    public MappedObservable(ObservableSource<T> source, Function<? super T, ? extends R> mapper) {
        this.source = Observable.wrap(source);
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(Observer<? super R> observer) {
        // A mapper that throws or returns null ends the stream with an error.
        source.map(mapper).subscribe(observer);
    }
}
