/*
 * Deletes one auto_dj_table row by matching auto_dj_id against the marker's position field.
 * FenteBexDaoImpl.delete applies it to each marker of a list.
 */
package app.library.dao;

import data.model.Marker;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class FenteBexDeleteAdapter extends EntityDeleteOrUpdateAdapter {
  @Override
  public String createQuery() {
    return "DELETE FROM `auto_dj_table` WHERE `auto_dj_id` = ?";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    statement.bindLong(1, ((Marker) entity).position);
  }
}
