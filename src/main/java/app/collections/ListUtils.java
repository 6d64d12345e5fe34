package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * List and set helpers. New lists are mutable ArrayLists unless the name says read-only; an index
 * or a comparator comes before the list.
 */
public final class ListUtils {
    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        ArrayList<T> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        return list;
    }

    /** The first element, or null for an empty iterable. */
    public static <T> T firstOrNull(Iterable<? extends T> iterable) {
        Iterator<? extends T> iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /** The first element; throws NoSuchElementException for an empty iterable. */
    public static <T> T first(Iterable<? extends T> iterable) {
        Iterator<? extends T> iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return iterator.next();
    }

    /** The element at index, or null when there is none. */
    public static <T> T getOrNull(int index, List<? extends T> list) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> T getAt(int index, List<? extends T> list) {
        return getOrNull(index, list);
    }

    public static int lastIndex(List<?> list) {
        return list.size() - 1;
    }

    public static <T> ArrayList<T> toMutableList(Iterable<? extends T> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return list;
    }

    public static <T> ArrayList<T> toArrayList(Iterable<? extends T> iterable) {
        return toMutableList(iterable);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return toMutableList(iterable);
    }

    /** A copy that cannot be changed. */
    public static <T> List<T> toReadOnlyList(Iterable<? extends T> iterable) {
        return Collections.unmodifiableList(toMutableList(iterable));
    }

    public static <T> List<T> immutableCopy(Iterable<? extends T> iterable) {
        return toReadOnlyList(iterable);
    }

    public static <T> List<T> copyOf(Iterable<? extends T> iterable) {
        return toMutableList(iterable);
    }

    /** A view of the list that cannot be changed. */
    public static <T> List<T> unmodifiable(List<? extends T> list) {
        return Collections.unmodifiableList(list);
    }

    public static <T> List<T> reversed(Iterable<? extends T> iterable) {
        ArrayList<T> list = toMutableList(iterable);
        Collections.reverse(list);
        return list;
    }

    /** The elements in the comparator's order (a stable sort). */
    public static <T> List<T> sortedWith(Comparator<? super T> comparator, Iterable<? extends T> iterable) {
        ArrayList<T> list = toMutableList(iterable);
        Collections.sort(list, comparator);
        return list;
    }

    /** The elements without repeats, in first-seen order. */
    public static <T> List<T> distinct(Iterable<? extends T> iterable) {
        return new ArrayList<>(toSet(iterable));
    }

    public static <T> List<T> filterNotNull(Iterable<? extends T> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : iterable) {
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** The elements of first, then those of second. */
    public static <T> ArrayList<T> plus(Iterable<? extends T> first, Iterable<? extends T> second) {
        ArrayList<T> list = toMutableList(first);
        for (T item : second) {
            list.add(item);
        }
        return list;
    }

    public static <T> ArrayList<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
        return plus(first, second);
    }

    public static <T> ArrayList<T> combine(Iterable<? extends T> first, Iterable<? extends T> second) {
        return plus(first, second);
    }

    /** The elements and then one more. */
    public static <T> ArrayList<T> append(Iterable<? extends T> iterable, T element) {
        ArrayList<T> list = toMutableList(iterable);
        list.add(element);
        return list;
    }

    /** The elements as a set in first-seen order. */
    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        LinkedHashSet<T> set = new LinkedHashSet<>();
        for (T item : iterable) {
            set.add(item);
        }
        return set;
    }

    public static <T> Set<T> toMutableSet(Iterable<? extends T> iterable) {
        return toSet(iterable);
    }

    public static <T> LinkedHashSet<T> toLinkedSet(Iterable<? extends T> iterable) {
        return (LinkedHashSet<T>) toSet(iterable);
    }

    public static <T> Set<T> join(Iterable<? extends T> iterable) {
        return toSet(iterable);
    }

    public static int[] toIntArray(Collection<? extends Number> numbers) {
        int[] array = new int[numbers.size()];
        int i = 0;
        for (Number number : numbers) {
            array[i++] = number.intValue();
        }
        return array;
    }

    /**
     * The elements as text: prefix, the elements (each passed through transform when given)
     * separated by separator, then postfix. A null separator is ", ", a null prefix or postfix
     * is empty. The flags tell which parts are left at their defaults; none is used here.
     */
    public static <T> String joinToString(Iterable<? extends T> iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1 transform, int flags) {
        StringBuilder text = new StringBuilder(prefix == null ? "" : prefix);
        boolean first = true;
        for (T item : iterable) {
            if (!first) {
                text.append(separator == null ? ", " : separator);
            }
            first = false;
            if (transform != null) {
                text.append(transform.invoke(item));
            } else {
                text.append(item);
            }
        }
        text.append(postfix == null ? "" : postfix);
        return text.toString();
    }
}
