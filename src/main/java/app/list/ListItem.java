package app.list;

/**
 * A handler that a presenter keeps in its registry, by a key class, until the presenter is
 * destroyed; destroy() releases what it holds.
 */
public interface ListItem {
    default void destroy() {
    }
}
