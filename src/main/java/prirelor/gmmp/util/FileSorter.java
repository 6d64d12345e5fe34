package prirelor.gmmp.util;

import java.io.File;
import java.util.Comparator;

/**
 * The order files of a folder are played and scanned in: folders first, then by name, unless
 * another order was chosen for the next listing (reset goes back to names).
 */
public class FileSorter {
    private static Comparator<File> current;

    private FileSorter() {
    }

    public static Comparator<File> byName() {
        return FileComparator.getNameAsc();
    }

    public static synchronized Comparator<File> getComparator() {
        return current != null ? current : byName();
    }

    public static synchronized void setComparator(Comparator<File> comparator) {
        current = comparator;
    }

    public static synchronized void reset() {
        current = null;
    }
}
