package app.ranges;

import java.util.Iterator;

/**
 * Progression of longs from first to last by step. last is moved onto the step grid from first,
 * so 375..974 by 200 holds 375, 575, 775 and last is 775.
 */
public class LongProgression implements Iterable<Long> {
    public final long first;
    public final long last;
    public final long step;

    public LongProgression(long start, long endInclusive, long step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = lastOnGrid(start, endInclusive, step);
        this.step = step;
    }

    /**
     * The last value of start, start + step, ... that does not pass end; end itself for an empty
     * progression.
     */
    static long lastOnGrid(long start, long end, long step) {
        if (step > 0) {
            return start >= end ? end : end - Math.floorMod(end - start, step);
        }
        return start <= end ? end : end + Math.floorMod(start - end, -step);
    }

    @Override
    public Iterator<Long> iterator() {
        return new LongProgressionIterator(first, last, step);
    }
}
