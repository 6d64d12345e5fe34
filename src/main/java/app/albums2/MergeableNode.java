/*
 * Declares a MediaFilter that can absorb another node's rules and exposes the SmartPlaylist
 * holding them.
 */
package app.albums2;

import app.smartplaylist.SmartPlaylist;
import app.filter.MediaFilter;

public abstract class MergeableNode extends MediaFilter {
   public abstract MergeableNode mergeWith(MergeableNode other);

   public abstract SmartPlaylist getRoot();
}
