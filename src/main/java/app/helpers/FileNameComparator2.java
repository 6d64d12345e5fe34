/*
 * Sorts SmartPlaylist items in ascending order by the lower-cased name of each playlist's file.
 * ItemSorter.sortByField picks it for mode 5 when the order is not reversed.
 */
package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.smartplaylist.SmartPlaylist;
import app.text.Strings;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator2<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String str;
        String str2;
        File file = ((SmartPlaylist) obj).file;
        if (file == null || (str = file.getName()) == null) {
            str = null;
        } else {
            str = Strings.lowerCase("getDefault(...)", str, "toLowerCase(...)");
        }

        File file2 = ((SmartPlaylist) obj2).file;
        if (file2 == null || (str2 = file2.getName()) == null) {
            str2 = null;
        } else {
            str2 = Strings.lowerCase("getDefault(...)", str2, "toLowerCase(...)");
        }

        // compareValues orders a null before any string. Playlists with no file, or whose file has
        // no name, therefore sort first, and two such playlists compare equal.
        return ComparisonsKt.compareValues(str, str2);
    }
}
