/*
 * Reads one song's bookmark as a Checkpoint and returns null when no row matches.
 * BookmarkDaoImpl.getBookmark runs it through DBUtil.performBlocking.
 */
package app.library.dao;

import data.model.Checkpoint;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.room.util.SQLiteStatementUtil;

public final class BookmarkBySongIdQuery implements Function1 {
  public BookmarkBySongIdQuery(final long songId) {
    this.songId = songId;
  }

  @Override
  public Object invoke(final Object _connection) {
    final String _sql = "SELECT * FROM bookmarks WHERE song_id=?";
    final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, songId);
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "song_id");
      final int _cursorIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookmark_time");
      final int _cursorIndexOfId_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookmark_id");
      final Checkpoint _result;
      // Only the first row is read, and the query has no ORDER BY. If several rows share the song
      // id, which one comes back depends on SQLite's row order.
      if (_stmt.step()) {
        final long _tmpId;
        _tmpId = _stmt.getLong(_cursorIndexOfId);
        final int _tmpTimestamp;
        // bookmark_time is narrowed to int, so a stored 2147483648 wraps to -2147483648.
        _tmpTimestamp = (int) (_stmt.getLong(_cursorIndexOfTimestamp));
        _result = new Checkpoint(_tmpId, _tmpTimestamp);
        // bookmark_id goes into the timestamp field, which is the same field the bookmark adapters
        // bind as bookmark_id.
        _result.timestamp = _stmt.getLong(_cursorIndexOfId_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  public final long songId;
}
