/*
 * Implements the album MBID repository on a RoomDatabase. Inserts run the abort adapter through
 * AppHelpers.runInTransaction and return the new id. Lookups run AlbumMbidLookup in mode 0 through
 * the same helper.
 */
package app.library.dao;

import app.media2.AppHelpers;
import app.records.IdLabelRecord;
import androidx.room.RoomDatabase;

public final class AlbumMbidStore extends AlbumMbidRepository {
    public final RoomDatabase __db;
    public final AlbumMbidInsertAbort insertAdapter;

    public AlbumMbidStore(RoomDatabase appDatabase) {
        this.__db = appDatabase;
        this.insertAdapter = new AlbumMbidInsertAbort();
        // The remaining adapters are built but not kept.
        new AlbumMbidInsertReplace();
        new AlbumMbidDelete();
        new AlbumMbidUpdate();
    }

    @Override
    public final long insertAlbumMbid(Object obj) {
        IdLabelRecord record = (IdLabelRecord) obj;
        // The helper returns Object, so the id comes back boxed and is unboxed through Number. A
        // conflicting row makes the insert throw.
        return ((Number) AppHelpers.runInTransaction(this.__db, false, true, connection -> insertAdapter.insertAndReturnId(connection, record))).longValue();
    }

    @Override
    public final IdLabelRecord getAlbumMbid(long albumId) {
        AlbumMbidLookup lookup = new AlbumMbidLookup(albumId, 0);
        // Returns null when no album_mbids row has this album_id.
        return (IdLabelRecord) AppHelpers.runInTransaction(this.__db, true, false, lookup);
    }
}
