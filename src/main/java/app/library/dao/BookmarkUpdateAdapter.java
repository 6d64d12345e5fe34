/*
 * Rewrites a bookmarks row found by bookmark_id, which is taken from the Checkpoint's timestamp
 * field. That value is bound both as the new id and in the WHERE clause, so the row keeps its id,
 * and a constraint clash aborts.
 */
package app.library.dao;

import data.model.Checkpoint;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class BookmarkUpdateAdapter extends EntityDeleteOrUpdateAdapter {
  @Override
  public String createQuery() {
    return "UPDATE OR ABORT `bookmarks` SET `song_id` = ?,`bookmark_time` = ?,`bookmark_id` = ? WHERE `bookmark_id` = ?";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    final Checkpoint _checkpoint = (Checkpoint) entity;
    statement.bindLong(1, _checkpoint.id);
    statement.bindLong(2, _checkpoint.retryCount);
    statement.bindLong(3, _checkpoint.timestamp);
    statement.bindLong(4, _checkpoint.timestamp);
  }
}
