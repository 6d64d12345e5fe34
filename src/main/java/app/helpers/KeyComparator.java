/*
 * Compares two items according to the mode. Mode 0 orders SmartPlaylist names ignoring case: the
 * first name is lower-cased and compared with the second. Any other mode orders KeyedValue keys.
 */
package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.collation.LowerCaseCompare;
import app.smartplaylist.SmartPlaylist;
import app.text.Strings;
import app.values.KeyedValue;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final int mode;

    public KeyComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        if (mode != 0) {
            // compareValues orders a null key before any other key.
            return ComparisonsKt.compareValues(((KeyedValue) obj).key, ((KeyedValue) obj2).key);
        }
        String lowerCase = Strings.lowerCase("getDefault(...)", ((SmartPlaylist) obj).name, "toLowerCase(...)");
        return LowerCaseCompare.compare("getDefault(...)", ((SmartPlaylist) obj2).name, "toLowerCase(...)", lowerCase);
    }
}
