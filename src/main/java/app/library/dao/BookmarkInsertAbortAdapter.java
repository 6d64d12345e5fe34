/*
 * Inserts a Checkpoint into bookmarks, binding id, retryCount and timestamp to song_id,
 * bookmark_time and bookmark_id. A clash aborts with a constraint error, and a timestamp of 0
 * becomes NULL so SQLite can assign the id.
 */
package app.library.dao;

import data.model.Checkpoint;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class BookmarkInsertAbortAdapter extends EntityInsertAdapter {
  @Override
  public String createQuery() {
    return "INSERT OR ABORT INTO `bookmarks` (`song_id`,`bookmark_time`,`bookmark_id`) VALUES (?,?,nullif(?, 0))";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    final Checkpoint _checkpoint = (Checkpoint) entity;
    statement.bindLong(1, _checkpoint.id);
    statement.bindLong(2, _checkpoint.retryCount);
    statement.bindLong(3, _checkpoint.timestamp);
  }
}
