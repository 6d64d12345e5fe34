/*
 * Fixed start and end with an offset that callers may change.
 */
package span;

public final class Range {
    public long offset;

    public final long start;
    public final long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
