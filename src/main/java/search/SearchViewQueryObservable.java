/*
 * Emits a SearchView's query as a stream. Subscribers first get the current text as an unsubmitted
 * event, then one event per text change or submit, until the listener installed on subscribe is
 * disposed.
 */
package search;

import androidx.appcompat.widget.SearchView;

import com.jakewharton.rxbinding4.internal.Preconditions;

import io.reactivex.rxjava3.android.MainThreadDisposable;

import io.reactivex.rxjava3.core.Observer;
import com.jakewharton.rxbinding4.InitialValueObservable;

public final class SearchViewQueryObservable extends InitialValueObservable<SearchViewQueryEvent> {

    public final SearchView searchView;

    public SearchViewQueryObservable(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    protected SearchViewQueryEvent getInitialValue() {
        return new SearchViewQueryEvent(searchView, searchView.getQuery(), false);
    }

    @Override
    protected void subscribeListener(Observer<? super SearchViewQueryEvent> observer) {
        // Off the main thread, checkMainThread reports an error to the observer and returns false,
        // so no listener is installed.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }
        SearchViewQueryListener listener = new SearchViewQueryListener(searchView, observer);
        observer.onSubscribe(listener);
        // A SearchView holds one query listener, so a later subscription replaces an earlier one,
        // and disposing either clears it.
        searchView.setOnQueryTextListener(listener);
    }

    public static final class SearchViewQueryListener extends MainThreadDisposable implements SearchView
            .OnQueryTextListener {

        public final SearchView searchView;
        public final Observer<? super SearchViewQueryEvent> observer;

        public SearchViewQueryListener(SearchView searchView, Observer<? super SearchViewQueryEvent>
                observer) {
            this.searchView = searchView;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            searchView.setOnQueryTextListener(null);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!isDisposed()) {
                // Submit reads the text from the view rather than the query argument and marks the
                // event submitted; returning true stops the SearchView's default submit handling.
                SearchViewQueryEvent event = new SearchViewQueryEvent(searchView, searchView
                        .getQuery(), true);
                observer.onNext(event);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // After disposal false is returned, leaving the text change to the SearchView's
            // default handling.
            if (!isDisposed()) {
                SearchViewQueryEvent event = new SearchViewQueryEvent(searchView, newText, false);
                observer.onNext(event);
                return true;
            }
            return false;
        }
    }
}
