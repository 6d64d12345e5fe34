/*
 * Yields first, first plus step, and so on through last inclusive, as a primitive int iterator.
 */
package app.ranges;

import kotlin.collections.IntIterator;
import app.util.Failures;

public final class IntProgressionIterator extends IntIterator {
    public final int end;
    public boolean hasRemaining;
    public int nextValue;

    public final int step;
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean z = true;
        // Empty when a positive step starts past last or a non-positive step starts below it;
        // nextValue then sits on last so nextInt detects exhaustion.
        if (step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.hasRemaining = z;
        this.nextValue = !z ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public final int nextInt() {
        int nextValue = this.nextValue;
        // last must be hit exactly: first 1, last 7, step 3 yields 1, 4, 7, and returning 7 clears
        // hasRemaining.
        if (nextValue == this.end) {
            if (!this.hasRemaining) {
                Failures.noSuchElement();
                return 0;
            }

            this.hasRemaining = false;
            return nextValue;
        }
        this.nextValue = step + nextValue;

        return nextValue;
    }
}
