/*
 * Builds a one-rule ListQuery whose only FieldRule uses code 102 and the id as a decimal string.
 */
package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import kotlin.collections.CollectionsKt;

public final class GenreIdQuery extends ListQuery {
   public GenreIdQuery(long genre) {
      super(CollectionsKt.arrayListOf(new ConfigElement[]{
              new FieldRule(102, 0, String.valueOf(genre), 0)
      }));
   }
}
