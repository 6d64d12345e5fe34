package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;

public final class ArtistIdQuery extends ListQuery {
   /**
    * Builds a one-rule list query that matches the artist id, passed as decimal text.
    */
   public ArtistIdQuery(long artist) {
      super(ra.k_2.y(new ConfigElement[]{
              new FieldRule(String.valueOf(artist), 101, 0, 8, 0)
      }));
   }
}
