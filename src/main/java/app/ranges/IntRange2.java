package app.ranges;

public final class IntRange2 extends IntRange implements ClosedRange<Integer> {
    public IntRange2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    /**
     * Empty because first exceeds last, and any such pair counts as empty.
     */
    public static final IntRange2 EMPTY = new IntRange2(1, 0, 1);

    // The start value of this range
    @Override public Integer getStart() {return first;}
    // The end (inclusive) value of this range
    @Override public Integer getEndInclusive() {return last;}


    // Whether the range is empty
    @Override public boolean isEmpty() {return first > last;}

    // Compares this object with other object for equality.
    @Override public boolean equals(Object other) {
        if (other instanceof IntRange2) {
            // All empty ranges are equal whatever their bounds, e.g. 1..0 and 5..2, and step is
            // not compared.
            if (!isEmpty() || !((IntRange2)other).isEmpty()) {
                if (first != ((IntRange2)other).first) return false;
                if (last != ((IntRange2)other).last) return false;
            }
            return true;
        }
        return false;
    }

    // Calculates the hash code value of this object.
    @Override
    public int hashCode() {
        // Empty ranges share -1 to stay consistent with equals, and 2..5 hashes to 31*2+5 = 67.
        if (isEmpty()) return -1;
        return 31 * first + last;
    }

    // Returns string representation of this range.
    @Override public String toString() {return first + ".." + last;}
}
