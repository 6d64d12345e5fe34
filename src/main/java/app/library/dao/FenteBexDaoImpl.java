package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ColumnDispatch;
import app.helpers.FieldExtractor;
import app.player.ActionFunction;
import app.scanner.ViewActionFunction;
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
  public void I(final ArrayList marks) {
    // The lambda receives this DAO and marks. The first flag is false here, as in deleteAll and s,
    // and true in both reads.
    final ViewActionFunction _iLambda = new ViewActionFunction(5, this, marks);
    DBUtil.performBlocking(__db, false, true, _iLambda);
  }

  @Override
  public void deleteAll() {
    // This lambda gets only the code 11, with no DAO reference and no arguments.
    final ColumnDispatch _iLambda = new ColumnDispatch(11);
    DBUtil.performBlocking(__db, false, true, _iLambda);
  }

  @Override
  public List<Marker> getRandomTracks(final int limit) {
    // Unlike count, this read passes true as the second flag.
    return (List<Marker>) DBUtil.performBlocking(__db, true, true, new FenteBexRandomQuery(limit));
  }

  @Override
  public int count() {
    return ((Number) DBUtil.performBlocking(__db, true, false, new FieldExtractor(11))).intValue();
  }

  @Override
  public void s(final List<Marker> m) {
    final ActionFunction _iLambda = new ActionFunction(7, this, m);
    DBUtil.performBlocking(__db, false, true, _iLambda);
  }
}
