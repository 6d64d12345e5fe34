package app.ranges;

import java.util.Iterator;

/**
 * Progression of ints from first to last by step. last is moved onto the step grid from first,
 * so 1..8 by 3 holds 1, 4, 7 and last is 7.
 */
public class IntRange implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntRange(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = (int) LongProgression.lastOnGrid(start, endInclusive, step);
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
