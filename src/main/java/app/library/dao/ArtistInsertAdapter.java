package app.library.dao;

import app.norrolix.ResourceEncoder;
import data.model.Track;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

/**
 * Binds a Track to the six columns in r in order. artist_art and artist_date_added get NULL when
 * their values are null, and id is bound as artist_id.
 */
public final class ArtistInsertAdapter extends EntityInsertAdapter {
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
      // nullif stores an id of 0 as NULL. OR ABORT makes a conflicting row fail the insert.
      return "INSERT OR ABORT INTO `artists` (`artist`,`artist_sort`,`artist_art`,`artist_rating`,`artist_date_added`,`artist_id`) VALUES (?,?,?,?,?,nullif(?, 0))";
   }
}
