package app.library.dao;

import app.norrolix.ResourceEncoder;
import data.model.Track;

/**
 * Binds exactly like ArtistInsertAdapter. Both must stay in step with the column list in r.
 */
public final class ArtistInsertOrReplaceAdapter extends N0.e_2 {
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
   }

   @Override
   public final String r() {
      // OR REPLACE removes a conflicting row before inserting this one. nullif stores an id of 0
      // as NULL.
      return "INSERT OR REPLACE INTO `artists` (`artist`,`artist_sort`,`artist_art`,`artist_rating`,`artist_date_added`,`artist_id`) VALUES (?,?,?,?,?,nullif(?, 0))";
   }
}
