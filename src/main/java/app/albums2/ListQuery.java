/*
 * Turns a rule list into a SmartPlaylist named "Unknown" with the fixed settings 0, 0 and 2, and
 * hands that SmartPlaylist to MergeableQuery.
 */
package app.albums2;

import java.util.ArrayList;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.SmartPlaylist;

public class ListQuery extends MergeableQuery {
   public ListQuery(ArrayList<ConfigElement> rules) {
      super(
         new SmartPlaylist(
            "Unknown",
            0,
            0,
            2,
            rules
         )
      );
   }
}
