/*
 * Descending twin of FileNameComparator2. It reads the second playlist's file name into str and
 * the first playlist's into str2, which reverses the order of the lower-cased file names.
 */
package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.smartplaylist.SmartPlaylist;
import app.text.Strings;

import java.io.File;
import java.util.Comparator;

public final class ReverseFileNameComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String str;
        String str2;
        File file = ((SmartPlaylist) obj2).file;
        if (file == null || (str = file.getName()) == null) {
            str = null;
        } else {
            str = Strings.lowerCase("getDefault(...)", str, "toLowerCase(...)");
        }

        File file2 = ((SmartPlaylist) obj).file;
        if (file2 == null || (str2 = file2.getName()) == null) {
            str2 = null;
        } else {
            str2 = Strings.lowerCase("getDefault(...)", str2, "toLowerCase(...)");
        }

        // Because of the swap, compareValues' null-first rule puts playlists with no file, or no
        // file name, last.
        return ComparisonsKt.compareValues(str, str2);
    }
}
