package app.ranges;

// Open-ended range
public interface OpenRange<T extends Comparable<? super T>> extends ClosedRange<T> {
    // Whether the range is open-ended or not
    public boolean isOpenEnded();
}
