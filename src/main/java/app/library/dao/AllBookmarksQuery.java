/*
 * Reads the whole bookmarks table on the connection it is given and returns one Checkpoint per
 * row, in step order; an empty table gives an empty list.
 */
package app.library.dao;

import data.model.Checkpoint;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.room.util.SQLiteStatementUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row of the bookmarks table, read into Checkpoints with the same column mapping as
 * BookmarkBySongIdQuery (song_id, bookmark_time, bookmark_id).
 */
public final class AllBookmarksQuery implements Function1 {
  @Override
  public Object invoke(final Object _connection) {
    final String _sql = "SELECT * FROM bookmarks";
    final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
    try {
      // Each lookup throws at once if its column is missing, before any row is read.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "song_id");
      final int _cursorIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookmark_time");
      final int _cursorIndexOfId_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookmark_id");
      final List<Checkpoint> _result = new ArrayList<>();
      while (_stmt.step()) {
        // bookmark_time is narrowed to int, so a stored value beyond the int range keeps only its
        // low 32 bits.
        final Checkpoint _item = new Checkpoint(_stmt.getLong(_cursorIndexOfId), (int) (_stmt.getLong(_cursorIndexOfTimestamp)));
        _item.timestamp = _stmt.getLong(_cursorIndexOfId_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether reading succeeds or throws, so the statement is closed in both cases.
      _stmt.close();
    }
  }
}
