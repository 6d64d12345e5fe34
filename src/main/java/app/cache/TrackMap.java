package app.cache;

import cache.BoundedCache;

/**
 * The cache of read audio tags by file path (AudioTagCache.CACHE): at most maxSize entries, the
 * least recently used dropped first.
 */
public class TrackMap<K, V> extends BoundedCache<K, V> {
    public TrackMap(int maxSize) {
        super(maxSize);
    }
}
