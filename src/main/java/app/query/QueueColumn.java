/*
 * Queue columns as NamedField constants. TRACK_POSITION and SHUFFLE_POSITION are kept as two
 * separate position columns.
 */
package app.query;

public enum QueueColumn implements NamedField {
    TRACK_POSITION("queue_position"),
    SHUFFLE_POSITION("queue_shuffle_position"),
    TRACK_ID("queue_track_id"),
    ID("queue_id");

    private final String fname;

    QueueColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
