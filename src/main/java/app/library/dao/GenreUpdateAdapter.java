/*
 * Binds a Release into an update of genres: title, then the date as a long or NULL, then the id.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.Release;

public final class GenreUpdateAdapter extends EntityDeleteOrUpdateAdapter {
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
      // The id is bound both to SET and to WHERE, so the key never changes. For id 7 the statement
      // runs with genre_id = 7 WHERE genre_id = 7. A Release whose id matches no row changes
      // nothing.
      statement.bindLong(4, value.id);
    }

    @Override
    public String createQuery() {
      return "UPDATE OR ABORT `genres` SET `genre` = ?,`genre_date_added` = ?,`genre_id` = ? WHERE `genre_id` = ?";
    }
}
