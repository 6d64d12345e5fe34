/*
 * Declares seven store operations: closing, clearing all data, three inserts and one lookup taking
 * pairs of long ids or Bounds, and deleting by album id.
 */
package app.library.dao;

import span.Bounds;
import span.Range;
import span.Span;

public interface LibraryStore {
    void closeStore();

    void clearAll();

    Range insertArtistAlbum(long first, long second);

    long insertComposerAlbum(Bounds bounds);

    Bounds findComposerAlbum(long first, long second);

    Span insertAlbumArtist(long first, long second);

    void deleteByAlbumId(long id);
}
