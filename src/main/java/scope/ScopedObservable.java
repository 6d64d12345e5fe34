package scope;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.ScopeProvider;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;

/**
 * The source's values until the scope ends (AutoDispose's observable): once the scope completes,
 * the subscription is disposed and nothing more is delivered.
 */
public final class ScopedObservable<T> extends Observable<T> implements ObservableSubscribeProxy<T> {
    private final ObservableSource<T> source;
    private final CompletableSource scope;

    public ScopedObservable(ObservableSource<T> source, CompletableSource scope) {
        this.source = source;
        this.scope = scope;
    }

    /** The scope is asked of the provider when an observer subscribes. */
    public ScopedObservable(ObservableSource<T> source, ScopeProvider provider) {
        this(source, Completable.defer(provider::requestScope));
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        Observable.wrap(source).to(AutoDispose.<T>autoDisposable(scope)).subscribe(observer);
    }
}
