/*
 * Record with a fixed id, a retry count and a timestamp that starts at 0.
 */
package data.model;

public final class Checkpoint {

    public final long id;

    public long timestamp;
    public int retryCount;

    public Checkpoint(long j, int i) {
        this.id = j;
        this.retryCount = i;
    }
}
