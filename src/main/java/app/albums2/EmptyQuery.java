/*
 * A MediaFilter subclass that adds no state or behavior beyond default construction.
 */
package app.albums2;

import app.filter.MediaFilter;

public final class EmptyQuery extends MediaFilter {
   public EmptyQuery() {
      super();
   }
}
