package filter;

import source.Source;

public interface FilterFactory<R> {
    /**
     * Builds a filter for one source and returns it as a raw Filter.
     */
    Filter create(Source source);
}
