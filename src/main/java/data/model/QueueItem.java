package data.model;

/**
 * A row of queue_table: queue_position, queue_track_id, queue_shuffle_position and queue_id.
 * A shuffle position of -1 means the item was queued while shuffle was off. The id is 0 until
 * the row is inserted.
 */
public final class QueueItem {

    public long id;

    public int position;

    public long trackId;

    public int shufflePosition;

    public QueueItem(int position, long trackId, int shufflePosition) {
        this.position = position;
        this.trackId = trackId;
        this.shufflePosition = shufflePosition;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueueItem)) {
            return false;
        }
        QueueItem item = (QueueItem) other;
        return id == item.id && position == item.position && trackId == item.trackId
                && shufflePosition == item.shufflePosition;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, position, trackId, shufflePosition);
    }

    @Override
    public String toString() {
        return "QueueItem(id=" + id + ", position=" + position + ", trackId=" + trackId
                + ", shufflePosition=" + shufflePosition + ")";
    }
}
