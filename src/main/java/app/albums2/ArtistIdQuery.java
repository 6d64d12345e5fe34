/*
 * Builds a one-rule ListQuery whose only FieldRule uses code 101 and the id as a decimal string.
 */
package app.albums2;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import kotlin.collections.CollectionsKt;

public final class ArtistIdQuery extends ListQuery {
   public ArtistIdQuery(long artist) {
      super(CollectionsKt.arrayListOf(new ConfigElement[]{
              new FieldRule(101, 0, String.valueOf(artist), 0)
      }));
   }
}
