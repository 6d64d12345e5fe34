package app.media;

import query.Projection;

/**
 * A library item whose tracks are found by a condition of its own (a year filter, an artist...):
 * MediaQueries.queryItems plays or queues them.
 */
public interface QueryableItem {
    /** The condition on the tracks query that selects this item's tracks. */
    Projection getCondition();
}
