/*
 * Sorts directories before plain files, then by name from A to Z ignoring case; the identical File
 * object compares as 0.
 */
package app.util;

import java.io.File;
import java.util.Comparator;

public final class DirectoriesFirstComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        File file1 = (File) obj;
        File file2 = (File) obj2;
        int compareDirectoriesFirst = FileComparators.compareDirectoriesFirst(file1, file2);
        return compareDirectoriesFirst != -99 ? compareDirectoriesFirst : file1.getName().compareToIgnoreCase(file2.getName());
    }
}
