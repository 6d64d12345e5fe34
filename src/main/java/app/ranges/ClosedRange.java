package app.ranges;

// Closed range of comparable values
public interface ClosedRange<T extends Comparable<? super T>> {
    // The start value of this range
    public T getStart();
    // The end (inclusive) value of this range
    public T getEndInclusive();

    // Whether the range is empty
    public boolean isEmpty();
}
