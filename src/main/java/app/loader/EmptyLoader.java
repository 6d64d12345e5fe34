package app.loader;

import java.util.Collections;
import java.util.List;

import app.request.LibraryQuery;
import app.source.QueryLoader;
import io.reactivex.rxjava3.core.Flowable;

/** Loads nothing: the one loader for a list type that has no rows of its own. */
public final class EmptyLoader implements QueryLoader<Object> {
    public static final EmptyLoader INSTANCE = new EmptyLoader();

    private EmptyLoader() {
    }

    @Override
    public Flowable<List<Object>> load(LibraryQuery query) {
        return Flowable.just(Collections.<Object>emptyList());
    }
}
