package app.library.dao;

import span.Bounds;
import span.Range;
import span.Span;

/**
 * Store contract. Lookups take two long keys, and deletion takes a single id.
 */
public interface LibraryStore {
    void closeStore();

    void clearAll();

    Range getAlbumMbidRange(long first, long second);

    long insertMbid(Bounds bounds);

    Bounds findMbidRecord(long first, long second);

    Span findAlbumMbid(long first, long second);

    void deleteAlbumMbid(long id);
}
