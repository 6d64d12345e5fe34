package app.library.dao;

import data.model.Track;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class ArtistDeleteAdapter extends EntityDeleteOrUpdateAdapter {
   @Override
   public final void bind(SQLiteStatement statement, Object entity) {
      // Rows are matched by artist_id, which is read from id.
      statement.bindLong(1, ((Track) entity).id);
   }

   @Override
   public final String createQuery() {
      return "DELETE FROM `artists` WHERE `artist_id` = ?";
   }
}
