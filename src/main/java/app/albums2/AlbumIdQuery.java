package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;

public final class AlbumIdQuery extends ListQuery {
   /**
    * Builds a one-rule list query that matches the album id, passed as decimal text.
    */
   public AlbumIdQuery(long album) {
      super(ra.k_2.y(new ConfigElement[]{
              new FieldRule(String.valueOf(album), 103, 0, 8, 0)
      }));
   }
}
