package app.ranges;

public final class LongRange extends LongProgression implements ClosedRange<Long> {
    public LongRange(long start, long endInclusive) {
        // Step is always 1 for this type.
        super(start, endInclusive, 1);
    }

    public static final LongRange EMPTY = new LongRange(1, 0);

    // The start value of this range
    @Override public Long getStart() {return first;}
    // The end (inclusive) value of this range
    @Override public Long getEndInclusive() {return last;}


    // Whether the range is empty
    @Override public boolean isEmpty() {return first > last;}

    // Compares this object with other object for equality.
    @Override public boolean equals(Object other) {
        if (other instanceof LongRange) {
            // All empty ranges compare equal regardless of bounds, matching their shared hash of
            // -1.
            if (!isEmpty() || !((LongRange)other).isEmpty()) {
                if (first != ((LongRange)other).first) return false;
                if (last != ((LongRange)other).last) return false;
            }
            return true;
        }
        return false;
    }

    // Calculates the hash code value of this object.
    @Override public int hashCode() {
        if (isEmpty()) return -1;
        // Folds each long's high and low halves as Long.hashCode does, so 0..1 hashes to 1.
        return (int)(31 * (first ^ (first >>> 32)) + (last ^ (last >>> 32)));
    }

    // Returns string representation of this range.
    @Override public String toString() {return first + ".." + last;}
}
