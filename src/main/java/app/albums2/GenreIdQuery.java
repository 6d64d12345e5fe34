package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;

public final class GenreIdQuery extends ListQuery {
   /**
    * Builds a one-rule list query that matches the genre id, passed as decimal text.
    */
   public GenreIdQuery(long genre) {
      super(ra.k_2.y(new ConfigElement[]{
              new FieldRule(String.valueOf(genre), 102, 0, 8, 0)
      }));
   }
}
