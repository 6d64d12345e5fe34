/*
 * Binds only a Release's id as the single parameter, so each entity removes the one genres row
 * with that genre_id and its other fields are ignored.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Release;

public final class GenreDeleteAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public void bind(SQLiteStatement statement, Object alb) {
      Release entity = (Release)alb;
      statement.bindLong(1, entity.id);
    }

    @Override
    public String createQuery() {
      return "DELETE FROM `genres` WHERE `genre_id` = ?";
    }
}
