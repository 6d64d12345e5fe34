/*
 * Rewrites an auto_dj_table row found by auto_dj_id. Position is bound both as the new id and in
 * the WHERE clause, so the row keeps its id, and a constraint clash aborts the update.
 */
package app.library.dao;

import data.model.Marker;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class FenteBexUpdateAdapter extends EntityDeleteOrUpdateAdapter {
  @Override
  public String createQuery() {
    return "UPDATE OR ABORT `auto_dj_table` SET `auto_dj_track_id` = ?,`auto_dj_id` = ? WHERE `auto_dj_id` = ?";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    final Marker _marker = (Marker) entity;
    statement.bindLong(1, _marker.id);
    statement.bindLong(2, _marker.position);
    statement.bindLong(3, _marker.position);
  }
}
