package app.filter;

/**
 * Base of the filters a library list or query can carry (no filter, a playlist file filter, a
 * smart playlist query, ...). It holds no state: a subclass says what it filters, and code that
 * builds a query tests for the subclasses it knows.
 */
public abstract class MediaFilter {
}
