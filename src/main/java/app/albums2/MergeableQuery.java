/*
 * Holds a SmartPlaylist and merges other nodes into it by inserting their rules at the front of
 * the list its getRules returns.
 */
package app.albums2;

import java.util.List;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.GroupRule;
import app.smartplaylist.SmartPlaylist;

public class MergeableQuery extends MergeableNode {
   public final SmartPlaylist root;

   public MergeableQuery(SmartPlaylist root) {
      super();
      this.root = root;
   }

   // Prepends the other node's rules, wrapped in a group when there is more than one.
   @Override
   public final MergeableNode mergeWith(MergeableNode other) {
      List<ConfigElement> rules = this.root.getRules();
      SmartPlaylist otherRoot = other.getRoot();
      List<ConfigElement> otherRules = otherRoot.getRules();
      // A single rule goes in as is. Zero or several rules become one GroupRule carrying the other
      // root's matchAll flag, so merging three rules adds one element. Each later merge lands
      // ahead of earlier ones, and returning this allows chained merges.
      rules.add(0, otherRules.size() == 1 ? otherRules.get(0) : new GroupRule(otherRules, otherRoot.getMatchAll()));
      return this;
   }

   @Override
   public final SmartPlaylist getRoot() {
      return this.root;
   }
}
