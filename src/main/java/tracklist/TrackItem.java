package tracklist;

/**
 * A track with its position in the list it was taken from (TrackIndexComparator puts such items
 * back in list order).
 */
public final class TrackItem<T> {
    public final int index;
    public final T track;

    public TrackItem(int index, T track) {
        this.index = index;
        this.track = track;
    }
}
