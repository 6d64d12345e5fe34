/*
 * Builds the statement that deletes one artist_mbids row by matching its id column against the
 * entry's position field, the only value bound.
 */
package app.library.dao;

import app.records.IdLabelEntry;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class ArtistMbidDeleteAdapter extends EntityDeleteOrUpdateAdapter {
  @Override
  public String createQuery() {
    return "DELETE FROM `artist_mbids` WHERE `id` = ?";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    statement.bindLong(1, ((IdLabelEntry) entity).position);
  }
}
