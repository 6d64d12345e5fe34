/*
 * Record with a fixed id and a mutable position that starts at 0.
 */
package data.model;

public final class Cursor2 {

    public final long id;

    public long position;

    public Cursor2(long j) {
        this.id = j;
    }
}
