/*
 * Picks up to limit random auto_dj_table rows as Markers for FenteBexDaoImpl.getRandomTracks. The
 * columns are located by name, and a missing column throws.
 */
package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import data.model.Marker;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.room.util.SQLiteStatementUtil;

public final class FenteBexRandomQuery implements Function1 {
  public FenteBexRandomQuery(final int limit) {
    this.limit = limit;
  }

  @Override
  public Object invoke(final Object _connection) {
    // ORDER BY RANDOM() shuffles the whole table before LIMIT applies, so each call can return a
    // different subset. A limit of 0 gives an empty list, and in SQLite a negative limit returns
    // every row.
    final String _sql = "SELECT * FROM auto_dj_table ORDER BY RANDOM() LIMIT ?";
    final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, limit);
      final int _cursorIndexOfFenteBexTrackId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "auto_dj_track_id");
      final int _cursorIndexOfFenteBexId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "auto_dj_id");
      final List<Marker> _result = new ArrayList<Marker>();
      while (_stmt.step()) {
        final Marker _item;
        final long _tmpTrackId;
        _tmpTrackId = _stmt.getLong(_cursorIndexOfFenteBexTrackId);
        _item = new Marker(_tmpTrackId);
        // auto_dj_id is kept in position, which is the field the delete and update adapters match
        // on.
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
