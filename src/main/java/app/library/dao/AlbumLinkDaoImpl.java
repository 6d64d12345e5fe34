/*
 * Manages the link rows that join artists, album artists and composers to albums in a Room
 * database. Each method wraps its work in DBUtil.performBlocking: lookups run through the finder
 * classes in read-only mode, inserts run through the insert adapters inside a write transaction,
 * and deletes run SQL directly. insertArtistAlbum and insertAlbumArtist return an existing row
 * when the finder finds one and insert only when it returns null. Either way the returned object
 * carries the row's id in offset, read from the id column or from insertAndReturnId.
 */
package app.library.dao;

import androidx.sqlite.SQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import span.Bounds;
import span.Range;
import span.Span;

// Album link tables implementation using Room
public final class AlbumLinkDaoImpl implements LibraryStore {
    public final RoomDatabase database;
    /**
     * One adapter per link table, created once here and reused for every insert.
     */
    public final ArtistAlbumInsertAdapter artistAlbumInsertAdapter;
    public final AlbumArtistInsertAdapter albumArtistInsertAdapter;
    public final ComposerAlbumInsertAdapter composerAlbumInsertAdapter;

    public AlbumLinkDaoImpl(RoomDatabase database) {
        this.database = database;
        this.artistAlbumInsertAdapter = new ArtistAlbumInsertAdapter();
        this.albumArtistInsertAdapter = new AlbumArtistInsertAdapter();
        this.composerAlbumInsertAdapter = new ComposerAlbumInsertAdapter();
    }

    @Override
    public final long insertComposerAlbum(Bounds record) {
        // Returns the row id that insertAndReturnId reports for the new composer_albums row.
        return DBUtil.performBlocking(
                this.database,
                false,  // isReadOnly
                true,   // inTransaction
                database -> composerAlbumInsertAdapter.insertAndReturnId(database, record)
        );
    }

    @Override
    public final Range insertArtistAlbum(long artistId, long albumId) {
        // The lookup runs read-only and outside a transaction; a non-null result is returned as
        // found, with its stored id in offset.
        Range entry = DBUtil.performBlocking(
                this.database,
                true,
                false,
                new ArtistAlbumFinder(artistId, albumId)
        );
        // A row is inserted only when no row links this artist to this album. A second call with
        // the same pair finds the row that the first call inserted.
        if (entry == null) {
            Range created = new Range(artistId, albumId);
            // The row id from the insert is written into offset, so the caller gets the id of the
            // new row.
            created.offset = DBUtil.performBlocking(
                    this.database,
                    false,
                    true,
                    database -> artistAlbumInsertAdapter.insertAndReturnId(database, created)
            );
            entry = created;
        }
        return entry;
    }

    /**
     * Same find-or-create pattern as insertArtistAlbum, applied to albumartist_albums.
     */
    @Override
    public final Span insertAlbumArtist(long artistId, long albumId) {
        Span entry = DBUtil.performBlocking(
                this.database,
                true,
                false,
                new AlbumArtistAlbumFinder(artistId, albumId)
        );
        if (entry == null) {
            Span created = new Span(artistId, albumId);
            // As in insertArtistAlbum, the new row id is written into the Span's offset before it
            // is returned.
            created.offset = DBUtil.performBlocking(
                    this.database,
                    false,
                    true,
                    (database) -> {
                        return this.albumArtistInsertAdapter.insertAndReturnId(database, created);
                    }
            );
            entry = created;
        }
        return entry;
    }

    @Override
    public final Bounds findComposerAlbum(long composerId, long albumId) {
        // Lookup only: returns null when composer_albums has no row for this pair, and no row is
        // created.
        return DBUtil.performBlocking(
                this.database,
                true,
                false,
                new ComposerAlbumFinder(composerId, albumId)
        );
    }

    @Override
    public final void deleteByAlbumId(long albumId) {
        // Removes the album's album-artist links, so that new ones can replace them.
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                connection -> {
                    SQLiteStatement statement = connection.prepare("DELETE FROM albumartist_albums WHERE album_id = ?");
                    try {
                        statement.bindLong(1, albumId);
                        // A single step runs the DELETE; an album with no album-artist links
                        // deletes nothing.
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    // performBlocking needs a return value, and this void method discards it.
                    return null;
                }
        );
    }

    @Override
    public final void clearAll() {
        // Deletes every composer_albums row whose composer_id has no row in composer_tracks; rows
        // for composers that still have tracks stay.
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                connection -> RawQueries.exec(connection, "DELETE FROM composer_albums WHERE NOT EXISTS (SELECT composer_id FROM composer_tracks WHERE composer_albums.composer_id=composer_tracks.composer_id)")
        );
    }

    @Override
    public final void closeStore() {
        // Deletes every artist_albums row whose artist_id has no row in artist_tracks, in a write
        // transaction like the other deletes.
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                connection -> RawQueries.exec(connection, "DELETE FROM artist_albums WHERE NOT EXISTS (SELECT artist_id FROM artist_tracks WHERE artist_albums.artist_id=artist_tracks.artist_id)")
        );
    }
}
