/*
 * Holds a fixed id and a mutable position, which is 0 until set.
 */
package data.model;

public final class Marker {

    public final long id;

    public long position;

    public Marker(long j) {
        this.id = j;
    }
}
