package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import data.model.Marker;

public final class FenteBexRandomQuery implements Ea.l_2 {
  public FenteBexRandomQuery(final int limit) {
    this.limit = limit;
  }

  @Override
  public Object invoke(final Object _connection) {
    // Each call reshuffles. LIMIT 0 gives an empty list, and in SQLite a negative limit returns
    // every row.
    final String _sql = "SELECT * FROM auto_dj_table ORDER BY RANDOM() LIMIT ?";
    final Y0.c_2 _stmt = ((Y0.a_2) _connection).t0(_sql);
    try {
      int _argIndex = 1;
      _stmt.d(_argIndex, limit);
      final int _cursorIndexOfFenteBexTrackId = D6.d_2.k(_stmt, "auto_dj_track_id");
      final int _cursorIndexOfFenteBexId = D6.d_2.k(_stmt, "auto_dj_id");
      final List<Marker> _result = new ArrayList<Marker>();
      while (_stmt.p0()) {
        final Marker _item;
        final long _tmpTrackId;
        _tmpTrackId = _stmt.getLong(_cursorIndexOfFenteBexTrackId);
        // The Marker takes auto_dj_track_id as its id; auto_dj_id goes into position.
        _item = new Marker(_tmpTrackId);
        _item.position = _stmt.getLong(_cursorIndexOfFenteBexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  public final int limit;
}
