package search;

import androidx.appcompat.widget.SearchView;

/**
 * A query text change (isSubmitted false) or submit (true) of a SearchView.
 */
public final class SearchViewQueryEvent {
    public final SearchView view;
    public final CharSequence queryText;
    public final boolean isSubmitted;

    public SearchViewQueryEvent(SearchView view, CharSequence queryText, boolean isSubmitted) {
        this.view = view;
        this.queryText = queryText;
        this.isSubmitted = isSubmitted;
    }
}
