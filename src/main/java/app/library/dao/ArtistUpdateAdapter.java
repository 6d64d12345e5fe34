package app.library.dao;

import app.norrolix.ResourceEncoder;
import data.model.Track;

public final class ArtistUpdateAdapter extends N0.e_2 {
   @Override
   public final void b(Y0.c_2 statement, Object entity) {
      Track track = (Track) entity;
      statement.C(1, track.title);
      statement.C(2, track.artist);
      String path = track.path;
      if (path == null) {
         statement.f(3);
      } else {
         statement.C(3, path);
      }

      statement.d(4, (long) track.trackNumber);
      Long dateAdded = ResourceEncoder.dateToLong(track.dateAdded);
      if (dateAdded == null) {
         statement.f(5);
      } else {
         statement.d(5, dateAdded);
      }

      statement.d(6, track.durationMillis);
      // durationMillis is bound both as the new artist_id and as the WHERE key. This update
      // therefore never changes a row's id.
      statement.d(7, track.durationMillis);
   }

   @Override
   public final String r() {
      // Parameter 7 is the WHERE key, and parameters 1 to 6 follow the SET list in order.
      return "UPDATE OR ABORT `artists` SET `artist` = ?,`artist_sort` = ?,`artist_art` = ?,`artist_rating` = ?,`artist_date_added` = ?,`artist_id` = ? WHERE `artist_id` = ?";
   }
}
