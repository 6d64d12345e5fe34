/*
 * Inserts a Marker into auto_dj_table as id and position, where a position of 0 becomes NULL so
 * SQLite picks the id. A row clashing on a unique key is removed first.
 */
package app.library.dao;

import data.model.Marker;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class FenteBexInsertReplaceAdapter extends EntityInsertAdapter {
  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `auto_dj_table` (`auto_dj_track_id`,`auto_dj_id`) VALUES (?,nullif(?, 0))";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    final Marker _marker = (Marker) entity;
    statement.bindLong(1, _marker.id);
    statement.bindLong(2, _marker.position);
  }
}
