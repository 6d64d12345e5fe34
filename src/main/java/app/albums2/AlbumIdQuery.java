/*
 * Builds a one-rule ListQuery whose only FieldRule uses code 103 and the id as a decimal string.
 */
package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import kotlin.collections.CollectionsKt;

public final class AlbumIdQuery extends ListQuery {
   public AlbumIdQuery(long album) {
      super(CollectionsKt.arrayListOf(new ConfigElement[]{
              new FieldRule(103, 0, String.valueOf(album), 0)
      }));
   }
}
