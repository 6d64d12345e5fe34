/*
 * Binds a Track into the six artists columns in order. title goes to artist, artist to artist_sort
 * and path to artist_art (NULL when null). trackNumber goes to artist_rating, dateAdded goes
 * through dateToLong to artist_date_added (NULL when null), and id goes to artist_id.
 */
package app.library.dao;

import app.norrolix.ResourceEncoder;
import data.model.Track;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class ArtistInsertOrReplaceAdapter extends EntityInsertAdapter {
   @Override
   public final void bind(SQLiteStatement statement, Object entity) {
      Track track = (Track) entity;
      statement.bindText(1, track.title);
      statement.bindText(2, track.artist);
      String path = track.path;
      if (path == null) {
         statement.bindNull(3);
      } else {
         statement.bindText(3, path);
      }

      statement.bindLong(4, (long) track.trackNumber);
      Long dateAdded = ResourceEncoder.dateToLong(track.dateAdded);
      if (dateAdded == null) {
         statement.bindNull(5);
      } else {
         statement.bindLong(5, dateAdded);
      }

      statement.bindLong(6, track.id);
   }

   @Override
   public final String createQuery() {
      // OR REPLACE removes any row that conflicts on a unique key before inserting, and nullif
      // turns an id of 0 into NULL.
      return "INSERT OR REPLACE INTO `artists` (`artist`,`artist_sort`,`artist_art`,`artist_rating`,`artist_date_added`,`artist_id`) VALUES (?,?,?,?,?,nullif(?, 0))";
   }
}
