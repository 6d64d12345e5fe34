/*
 * Deletes every bookmark row of one song id and is run by BookmarkDaoImpl.deleteBySongId inside a
 * write transaction. A song with no bookmarks leaves the table unchanged.
 */
package app.library.dao;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class BookmarkDeleteBySongIdQuery implements Function1 {
  public BookmarkDeleteBySongIdQuery(final long id) {
    this.id = id;
  }

  @Override
  public Object invoke(final Object _connection) {
    final String _sql = "DELETE FROM bookmarks WHERE song_id=?";
    final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // A single step executes the DELETE, which yields no rows, so the result is Unit.
      _stmt.step();
      return Unit.INSTANCE;
    } finally {
      _stmt.close();
    }
  }

  public final long id;
}
