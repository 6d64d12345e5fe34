/*
 * Deletes one bookmarks row by bookmark_id. The value comes from the Checkpoint's timestamp field,
 * the same field the insert adapters bind to that column.
 */
package app.library.dao;

import data.model.Checkpoint;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class BookmarkDeleteAdapter extends EntityDeleteOrUpdateAdapter {
  @Override
  public String createQuery() {
    return "DELETE FROM `bookmarks` WHERE `bookmark_id` = ?";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    statement.bindLong(1, ((Checkpoint) entity).timestamp);
  }
}
