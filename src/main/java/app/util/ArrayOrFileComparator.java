/*
 * Orders byte arrays when kind is non-zero and files when it is zero; FileComparators uses the
 * zero kind for folder walking.
 */
package app.util;

import java.io.File;
import java.util.Comparator;

public final class ArrayOrFileComparator implements Comparator {
    public final int kind;

    public ArrayOrFileComparator(int i) {
        this.kind = i;
    }

    // A non-zero kind compares byte arrays; zero compares files in reverse order with directories grouped.
    @Override
    public final int compare(Object obj, Object obj2) {
        if (this.kind != 0) {
            byte[] array1 = (byte[]) obj;
            byte[] array2 = (byte[]) obj2;
            if (array1.length != array2.length) {
                // Length decides first; equal lengths fall to the first differing byte, compared
                // as signed values, so {1, 2} against {1, 5} gives -3.
                return array1.length - array2.length;
            }
            for (int i = 0; i < array1.length; i++) {
                byte b = array1[i];
                byte b2 = array2[i];
                if (b != b2) {
                    return b - b2;
                }
            }
            return 0;
        }
        File file1 = (File) obj;
        File file2 = (File) obj2;
        // Arguments are swapped, so a directory as obj2 yields -1 and the plain file sorts first;
        // -99 means the directory check left the order open.
        int compareResult = FileComparators.compareDirectoriesFirst(file2, file1);
        return compareResult != -99 ? compareResult : file2.getName().compareToIgnoreCase(file1.getName());
    }
}
