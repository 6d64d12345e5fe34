/*
 * Implements FenteBexDao over auto_dj_table through Room's blocking DBUtil calls. Inserts use the
 * abort adapter and deletes use the delete adapter, each inside a write transaction. deleteAll and
 * count run raw SQL through RawQueries, and the random pick runs FenteBexRandomQuery.
 */
package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import data.model.Marker;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

public final class FenteBexDaoImpl extends FenteBexDao {
  public final RoomDatabase __db;

  public final FenteBexInsertAbortAdapter __insertAdapterOfMarker;

  public final FenteBexDeleteAdapter __deleteAdapterOfMarker;

  public FenteBexDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMarker = new FenteBexInsertAbortAdapter();
    new FenteBexInsertReplaceAdapter();
    this.__deleteAdapterOfMarker = new FenteBexDeleteAdapter();
    new FenteBexUpdateAdapter();
  }

  @Override
  public void insertAll(final ArrayList marks) {
    // The first flag is false here, as in deleteAll and delete, and true in both reads.
    DBUtil.performBlocking(__db, false, true, connection -> {
      // Rows go in under INSERT OR ABORT inside one transaction, so a constraint clash on any row
      // throws and rolls the transaction back, leaving none of the list stored.
      __insertAdapterOfMarker.insert(connection, marks);
      return null;
    });
  }

  @Override
  public void deleteAll() {
    final kotlin.jvm.functions.Function1<androidx.sqlite.SQLiteConnection, Integer> _iLambda = connection -> RawQueries.exec(connection, "DELETE FROM auto_dj_table");
    DBUtil.performBlocking(__db, false, true, _iLambda);
  }

  @Override
  public List<Marker> getRandomTracks(final int limit) {
    return (List<Marker>) DBUtil.performBlocking(__db, true, true, new FenteBexRandomQuery(limit));
  }

  @Override
  public int count() {
    return ((Number) DBUtil.performBlocking(__db, true, false, connection -> RawQueries.countOrZero(connection, "SELECT COUNT(auto_dj_id) FROM auto_dj_table"))).intValue();
  }

  @Override
  public void delete(final List<Marker> m) {
    // handleMultiple runs the DELETE once per marker, matched by position, and markers with no
    // matching row change nothing. The count it returns is dropped.
    DBUtil.performBlocking(__db, false, true, connection -> __deleteAdapterOfMarker.handleMultiple(connection, m));
  }
}
