/*
 * Immutable wrapper around one query String, stored as given with no trimming.
 */
package app.event;

public final class QueryHolder {
    public final String query;

    public QueryHolder(String q) {
        query = q;
    }
}
