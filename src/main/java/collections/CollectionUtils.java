package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sizes for new lists made from an iterable (its size when it is a collection, else 10), and
 * flattening.
 */
public final class CollectionUtils {
    /** The capacity used when the size of an iterable is not known. */
    public static final int DEFAULT_CAPACITY = 10;

    private CollectionUtils() {
    }

    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : DEFAULT_CAPACITY;
    }

    public static int sizeOrDefault(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    public static int collectionSize(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    public static int capacityOf(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    public static int sizeOf(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    public static int sizeHint(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    public static int toList(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    public static int copyOf(Iterable<?> iterable) { return collectionSizeOrDefault(iterable); }

    /** The elements of each inner iterable, in order, in one list. */
    public static <T> List<T> flatten(Iterable<? extends Iterable<? extends T>> iterables) {
        ArrayList<T> result = new ArrayList<>();
        for (Iterable<? extends T> inner : iterables) {
            for (T item : inner) {
                result.add(item);
            }
        }
        return result;
    }
}
