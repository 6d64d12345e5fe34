/*
 * Boxed-Long counterpart of the int progression iterator, walking from first by step until it
 * returns last; it is read-only.
 */
package app.ranges;

import kotlin.jvm.internal.markers.KMappedMarker;
import app.util.Failures;

import java.util.Iterator;

public final class LongProgressionIterator implements Iterator<Long>, KMappedMarker {
    public final long end;
    public boolean hasRemaining;
    public long nextValue;

    public final long step;
    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean z = true;
        // Example: first 10, last 0, step -5 is non-empty and yields 10, 5, 0, while first 0, last
        // 10, step -5 is empty.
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
    public final Long next() {
        long value = this.nextValue;
        // Returning the value equal to end flips hasRemaining, so a further call reports no such
        // element through Failures.
        if (value == this.end) {
            if (!this.hasRemaining) {
                Failures.noSuchElement();
                return null;
            }

            this.hasRemaining = false;
        } else {
            this.nextValue = step + value;
        }
        return Long.valueOf(value);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
