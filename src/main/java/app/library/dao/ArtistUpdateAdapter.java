/*
 * Updates one artists row per Track and writes the same six columns as the insert adapters. title
 * goes to artist, artist to artist_sort, path to artist_art, trackNumber to artist_rating and
 * dateAdded to artist_date_added, with NULL used for a null path or date.
 */
package app.library.dao;

import app.norrolix.ResourceEncoder;
import data.model.Track;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class ArtistUpdateAdapter extends EntityDeleteOrUpdateAdapter {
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
      // id is bound both as the new artist_id and as the WHERE key. This update
      // therefore never changes a row's id.
      statement.bindLong(7, track.id);
   }

   @Override
   public final String createQuery() {
      // OR ABORT stops only this statement on a constraint violation and undoes its changes. There
      // is no nullif here, so an id of 0 is bound as 0 and matches only a row whose artist_id is
      // 0.
      return "UPDATE OR ABORT `artists` SET `artist` = ?,`artist_sort` = ?,`artist_art` = ?,`artist_rating` = ?,`artist_date_added` = ?,`artist_id` = ? WHERE `artist_id` = ?";
   }
}
