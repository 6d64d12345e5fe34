package app.values;

/** A value with the key it is ordered by. */
public final class KeyedValue<K extends Comparable<? super K>, V> {
    public final K key;
    public final V value;

    public KeyedValue(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
