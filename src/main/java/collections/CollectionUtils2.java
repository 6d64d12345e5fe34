package collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

/** Adding and removing elements in place. The source comes first, the destination second. */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    /** Adds all elements of source to destination; true if it changed. */
    public static <T> boolean addAll(Iterable<? extends T> source, Collection<? super T> destination) {
        if (source instanceof Collection) {
            return destination.addAll((Collection<? extends T>) source);
        }
        boolean changed = false;
        for (T item : source) {
            changed |= destination.add(item);
        }
        return changed;
    }

    public static <T> boolean addAllTo(Iterable<? extends T> source, Collection<? super T> destination) {
        return addAll(source, destination);
    }

    /** Removes the elements the predicate accepts; true if any were removed. */
    public static <T> boolean removeAll(Iterable<T> iterable, Function1 predicate) {
        boolean removed = false;
        Iterator<T> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            if (Boolean.TRUE.equals(predicate.invoke(iterator.next()))) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Removes and returns the last element (the list must not be empty). */
    public static <T> T removeLast(List<T> list) {
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return list.remove(list.size() - 1);
    }

    /** The element at index, or null when there is none. */
    public static <T> T getOrNull(int index, List<? extends T> list) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
