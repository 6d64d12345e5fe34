package app.library.dao;

import data.model.Track;

public final class ArtistDeleteAdapter extends N0.e_2 {
   @Override
   public final void b(Y0.c_2 statement, Object entity) {
      // Rows are matched by artist_id, which is read from durationMillis.
      statement.d(1, ((Track) entity).durationMillis);
   }

   @Override
   public final String r() {
      return "DELETE FROM `artists` WHERE `artist_id` = ?";
   }
}
