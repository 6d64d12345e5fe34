/*
 * Binds a Release in column order: title, then the date as a long or NULL, then the id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.Release;

public final class GenreInsertAdapter extends EntityInsertAdapter {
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
      // nullif stores an id of 0 as NULL, so a Release with id 0 gets no fixed key. OR ABORT makes
      // a constraint clash fail the statement instead of overwriting a row.
      return "INSERT OR ABORT INTO `genres` (`genre`,`genre_date_added`,`genre_id`) VALUES (?,?,nullif(?, 0))";
    }
}
