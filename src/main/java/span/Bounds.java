/*
 * Fixed min and max with an offset that callers may change.
 */
package span;

public final class Bounds {
    public long offset;

    public final long min;
    public final long max;

    public Bounds(long min, long max) {
        this.min = min;
        this.max = max;
    }
}
