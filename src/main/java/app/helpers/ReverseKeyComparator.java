/*
 * Orders SmartPlaylist items by name ignoring case, in descending order. The second item's name is
 * lower-cased and compared with the first item's, the reverse of KeyComparator(0).
 */
package app.helpers;

import app.collation.LowerCaseCompare;
import app.smartplaylist.SmartPlaylist;
import app.text.Strings;

import java.util.Comparator;

public final class ReverseKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String lowerCase = Strings.lowerCase("getDefault(...)", ((SmartPlaylist) obj2).name, "toLowerCase(...)");
        return LowerCaseCompare.compare("getDefault(...)", ((SmartPlaylist) obj).name, "toLowerCase(...)", lowerCase);
    }
}
