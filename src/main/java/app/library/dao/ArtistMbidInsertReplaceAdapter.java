/*
 * Inserts an IdLabelEntry into artist_mbids, and on a uniqueness clash SQLite deletes the clashing
 * row first. A position of 0 is sent as NULL through nullif, which leaves the id for SQLite to
 * assign.
 */
package app.library.dao;

import app.records.IdLabelEntry;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class ArtistMbidInsertReplaceAdapter extends EntityInsertAdapter {
  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `artist_mbids` (`artist_id`,`mbid`,`id`) VALUES (?,?,nullif(?, 0))";
  }

  @Override
  public void bind(SQLiteStatement statement, Object entity) {
    final IdLabelEntry _entry = (IdLabelEntry) entity;
    statement.bindLong(1, _entry.rowId);
    statement.bindText(2, _entry.label);
    statement.bindLong(3, _entry.position);
  }
}
