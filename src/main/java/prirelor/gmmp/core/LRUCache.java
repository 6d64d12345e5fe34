package prirelor.gmmp.core;

import android.util.LruCache;

/**
 * A cache keeping the most recently used entries, up to a number of them.
 */
public class LRUCache<K, V> extends LruCache<K, V> {
    public LRUCache(int maxEntries) {
        super(maxEntries);
    }
}
