/*
 * Builds a one-rule ListQuery whose only FieldRule uses code 104 and the id as a decimal string.
 */
package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import kotlin.collections.CollectionsKt;

public final class PlaylistIdQuery extends ListQuery {
   public PlaylistIdQuery(long playlist) {
      super(CollectionsKt.arrayListOf(new ConfigElement[]{
              new FieldRule(104, 0, String.valueOf(playlist), 0)
      }));
   }
}
