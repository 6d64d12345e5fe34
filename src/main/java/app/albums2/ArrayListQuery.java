/*
 * Passes a caller-supplied rule list unchanged into a ListQuery.
 */
package app.albums2;

import java.util.ArrayList;

import app.smartplaylist.ConfigElement;

public final class ArrayListQuery extends ListQuery {
   public ArrayListQuery(ArrayList<ConfigElement> rules) {
      super(rules);
   }
}
