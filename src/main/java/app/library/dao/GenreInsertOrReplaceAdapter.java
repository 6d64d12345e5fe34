/*
 * Binds a Release the same way as GenreInsertAdapter: title, then the date as a long or NULL, then
 * the id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.Release;

public final class GenreInsertOrReplaceAdapter extends EntityInsertAdapter {
    @Override
    public void bind(SQLiteStatement statement, Object alb) {
      Release value = (Release)alb;
      statement.bindText(1, value.title);
      Long _tmp = ResourceEncoder.dateToLong(value.releaseDate);
      if (_tmp == null) {
        statement.bindNull(2);
      } else {
        statement.bindLong(2, _tmp);
      }
      statement.bindLong(3, value.id);
    }

    @Override
    public String createQuery() {
      // With OR REPLACE, a row that clashes on a unique or primary key is deleted and the new row
      // takes its place instead of an error. An id of 0 is stored as NULL through nullif.
      return "INSERT OR REPLACE INTO `genres` (`genre`,`genre_date_added`,`genre_id`) VALUES (?,?,nullif(?, 0))";
    }
}
