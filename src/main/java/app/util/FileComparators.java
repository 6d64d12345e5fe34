package app.util;

import java.io.File;
import java.util.Comparator;

public final class FileComparators {
    public static DirectoriesFirstComparator directoriesFirstComparator;
    public static ArrayOrFileComparator sortComparator;

    // Returns -99 when the directory check does not decide the order.
    public static int compareDirectoriesFirst(File file, File file2) {
        // The same object compares equal before any file system check.
        if (file == file2) {
            return 0;
        }
        // Only a directory against a non-directory decides here; -1 puts the directory first.
        if (file.isDirectory() && !file2.isDirectory()) {
            return -1;
        }
        if (!file.isDirectory() && file2.isDirectory()) {
            return 1;
        }
        return -99;
    }

    /**
     * Creates the shared instance on the first call and returns it afterwards; it holds no state.
     */
    public static Comparator<File> getDirectoriesFirstComparator() {
        DirectoriesFirstComparator directoriesFirstComparator2 = directoriesFirstComparator;
        if (directoriesFirstComparator2 != null) {
            return directoriesFirstComparator2;
        }
        DirectoriesFirstComparator directoriesFirstComparator3 = new DirectoriesFirstComparator();
        directoriesFirstComparator = directoriesFirstComparator3;
        return directoriesFirstComparator3;
    }

    /**
     * The comparator for folder walking, created on the first call like the one above: plain files
     * before folders, names from Z to A.
     */
    public static Comparator<File> getSortComparator() {
        if (sortComparator == null) {
            sortComparator = new ArrayOrFileComparator(0);
        }
        return sortComparator;
    }
}
