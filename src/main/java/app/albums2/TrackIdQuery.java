/*
 * Builds a one-rule ListQuery whose only FieldRule uses code 105 and the id as a decimal string.
 */
package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import kotlin.collections.CollectionsKt;

public final class TrackIdQuery extends ListQuery {
   public TrackIdQuery(long track) {
      super(CollectionsKt.arrayListOf(new ConfigElement[]{
              new FieldRule(105, 0, String.valueOf(track), 0)
      }));
   }
}
