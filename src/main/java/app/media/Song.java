package app.media;

/**
 * A selectable list item whose tracks are found by its own condition (QueryableItem), with the
 * name that the play actions log for it.
 */
public interface Song extends QueryableItem {
    String getName();
}
