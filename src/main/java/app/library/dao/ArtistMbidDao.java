/*
 * Gives blocking access to the artist_mbids table. Inserts go through the insert-or-abort adapter
 * inside a write transaction, and the lookup by artist id runs ArtistMbidQuery read-only and
 * outside a transaction.
 */
package app.library.dao;

import app.records.IdLabelEntry;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

public final class ArtistMbidDao extends ArtistMbidDao2 {
  public final RoomDatabase __db;

  public final ArtistMbidInsertAbortAdapter __insertAdapterOfIdLabelEntry;

  public ArtistMbidDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfIdLabelEntry = new ArtistMbidInsertAbortAdapter();
    new ArtistMbidInsertReplaceAdapter();
    new ArtistMbidDeleteAdapter();
    new ArtistMbidUpdateAdapter();
  }

  @Override
  public long insertArtistMbid(final Object label) {
    // The entry is cast unchecked, so passing anything but an IdLabelEntry throws
    // ClassCastException before the database is touched.
    final IdLabelEntry _entry = (IdLabelEntry) label;
    return ((Number) DBUtil.performBlocking(__db, false, true, connection -> __insertAdapterOfIdLabelEntry.insertAndReturnId(connection, _entry))).longValue();
  }

  @Override
  public IdLabelEntry getArtistMbid(final long artistId) {
    return (IdLabelEntry) DBUtil.performBlocking(__db, true, false, new ArtistMbidQuery(artistId));
  }
}
