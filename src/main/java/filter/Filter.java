package filter;

import options.FilterOptions;

/**
 * R appears only in the type; test accepts any Object as the resource.
 */
public interface Filter<R> {
    boolean test(Object resource, FilterOptions options);
}
