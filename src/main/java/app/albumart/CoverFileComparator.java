/*
 * Orders files so that likely front covers sort first. Each lowercased file name gets a rank: 0 if
 * it contains "front", 1 for "cover", 2 for "folder" and 3 otherwise. Lower ranks come first, and
 * the elements are cast to File.
 */
package app.albumart;

import app.compat.MiscUtilsKt;
import app.media2.FileUtils;
import text.StringUtils;
import app.text.Strings;

import java.io.File;
import java.util.Comparator;

public final class CoverFileComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T first, T second) {
        String f1 = Strings.toLowerCase("getDefault(...)", FileUtils.fileName((File) first), "toLowerCase(...)");

        // A name containing several keywords takes the first rank checked. For example,
        // "folder_front.jpg" ranks 0, not 2.
        Integer i1 = StringUtils.contains(f1, "front", false) ? 0 :
                StringUtils.contains(f1, "cover", false) ? 1 :
                        StringUtils.contains(f1, "folder", false) ? 2 : 3;

        String f2 = Strings.toLowerCase("getDefault(...)", FileUtils.fileName((File) second), "toLowerCase(...)");

        Integer i2 = StringUtils.contains(f2, "front", false) ? 0 :
                StringUtils.contains(f2, "cover", false) ? 1 :
                        StringUtils.contains(f2, "folder", false) ? 2 : 3;

        return MiscUtilsKt.compareNullable(i1, i2);
    }
}
