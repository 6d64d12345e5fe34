/*
 * Rewrites an artist_mbids row found by its id. Position is bound both as the new id and in the
 * WHERE clause, so the row keeps its id, and a constraint clash aborts the statement.
 */
package app.library.dao;

import app.records.IdLabelEntry;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class ArtistMbidUpdateAdapter extends EntityDeleteOrUpdateAdapter {
  @Override
  public String createQuery() {
    return "UPDATE OR ABORT `artist_mbids` SET `artist_id` = ?,`mbid` = ?,`id` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    final IdLabelEntry _entry = (IdLabelEntry) entity;
    statement.bindLong(1, _entry.rowId);
    statement.bindText(2, _entry.label);
    statement.bindLong(3, _entry.position);
    statement.bindLong(4, _entry.position);
  }
}
