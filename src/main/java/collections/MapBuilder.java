package collections;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import app.util6.Pair2;

/**
 * Maps made from pairs (the project's Pair2, Kotlin's Pair, map entries or any object with
 * first and second), kept in insertion order.
 */
public final class MapBuilder {
    private MapBuilder() {
    }

    public static <K, V> Map<K, V> mapOf(Object... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Object pair : pairs) {
            put(map, pair);
        }
        return map;
    }

    public static <K, V> Map<K, V> of(Object... pairs) {
        return mapOf(pairs);
    }

    /** A map of the pairs of an iterable, or a copy of a map. */
    public static <K, V> Map<K, V> toMap(Object pairsOrMap) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        if (pairsOrMap instanceof Map) {
            map.putAll((Map<K, V>) pairsOrMap);
        } else if (pairsOrMap instanceof Iterable) {
            for (Object pair : (Iterable<?>) pairsOrMap) {
                put(map, pair);
            }
        } else if (pairsOrMap instanceof Object[]) {
            for (Object pair : (Object[]) pairsOrMap) {
                put(map, pair);
            }
        }
        return map;
    }

    public static <K, V> LinkedHashMap<K, V> toLinkedMap(Map<? extends K, ? extends V> map) {
        return new LinkedHashMap<>(map);
    }

    /** A copy of a map, or a map of the pairs of an iterable. */
    public static <K, V> Map<K, V> copyOf(Object pairsOrMap) {
        return toMap(pairsOrMap);
    }

    /** The entries of first, then those of second (which win on equal keys). */
    public static <K, V> LinkedHashMap<K, V> plus(Map<? extends K, ? extends V> first, Map<? extends K, ? extends V> second) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(first);
        map.putAll(second);
        return map;
    }

    /** The value under key; throws NoSuchElementException when the key is missing. */
    public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
        V value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> void put(Map<K, V> map, Object pair) {
        if (pair instanceof Pair2) {
            map.put((K) ((Pair2<?, ?>) pair).first, (V) ((Pair2<?, ?>) pair).second);
        } else if (pair instanceof kotlin.Pair) {
            map.put((K) ((kotlin.Pair<?, ?>) pair).getFirst(), (V) ((kotlin.Pair<?, ?>) pair).getSecond());
        } else if (pair instanceof Map.Entry) {
            map.put((K) ((Map.Entry<?, ?>) pair).getKey(), (V) ((Map.Entry<?, ?>) pair).getValue());
        } else if (pair != null) {
            map.put((K) component(pair, "first"), (V) component(pair, "second"));
        }
    }

    private static Object component(Object pair, String name) {
        try {
            Field field = pair.getClass().getField(name);
            return field.get(pair);
        } catch (ReflectiveOperationException e) {
            try {
                String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                return pair.getClass().getMethod(getter).invoke(pair);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalArgumentException("Not a pair: " + pair, e2);
            }
        }
    }
}
