package app.cache;

import androidx.collection.LruCache;

/**
 * The cache of read audio tags by file path (AudioTagCache.CACHE): at most maxSize entries, the
 * least recently used dropped first.
 */
public class TrackMap<K, V> extends LruCache<K, V> {
    public TrackMap(int maxSize) {
        super(maxSize);
    }
}
