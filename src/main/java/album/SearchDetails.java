/*
 * Holds a list of pairs, each a header value with a child list, and works out where each pair
 * starts in a flattened sequence of one header row followed by its children. The offsets and
 * totalSize are fixed in the constructor from items. Equality, hashing and toString use only
 * items, which stays consistent because the offsets are derived from them.
 */
package album;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import kotlin.Pair;

public final class SearchDetails {
    public final ArrayList items;
    /**
     * Keyed by flat start position: for child lists of sizes 2 and 0, the entries sit at 0 and 3.
     * Sorted keys let a floorEntry lookup map any flat position back to its pair.
     */
    public final TreeMap<Integer, Pair<Integer, List<Object>>> offsets;
    /**
     * Four for the example above, and zero for an empty items list.
     */
    public final int totalSize;

    public SearchDetails(ArrayList items) {
        this.items = items;
        this.offsets = new TreeMap<>();
        int accum = 0;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            // Every element must be a Pair whose second value is a List, or the constructor throws
            // ClassCastException.
            Pair item = (Pair) iterator.next();
            this.offsets.put(Integer.valueOf(accum), item);
            // each entry takes one position plus one per item of its list
            accum = accum + ((List) item.getSecond()).size() + 1;
        }
        this.totalSize = accum;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchDetails)) {
            return false;
        }
        SearchDetails searchDetails = (SearchDetails) other;
        ArrayList ownItems = this.items;
        ArrayList otherItems = searchDetails.items;
        if (!ownItems.equals(otherItems)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.items.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        ArrayList results = this.items;
        StringBuilder builder = new StringBuilder("SearchDetails(results=");
        builder.append(results);
        builder.append(")");
        return builder.toString();
    }
}
