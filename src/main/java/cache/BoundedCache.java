package cache;

import androidx.collection.LruCache;

/** A cache of at most maxSize entries; the least recently used is dropped first. */
public class BoundedCache<K, V> extends LruCache<K, V> {
    public BoundedCache(int maxSize) {
        super(maxSize);
    }
}
