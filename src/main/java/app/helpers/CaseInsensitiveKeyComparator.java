/*
 * Orders Track2 items by file path ignoring case: the first item's path is lower-cased through
 * Strings.lowerCase, then LowerCaseCompare compares it with the second item's path.
 * ItemSorter.sortByMode falls back to this for modes it does not list.
 */
package app.helpers;

import app.collation.LowerCaseCompare;
import app.media.Track2;
import app.text.Strings;

import java.util.Comparator;

public final class CaseInsensitiveKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String lowerCase = Strings.lowerCase("getDefault(...)", ((Track2) obj).filePath, "toLowerCase(...)");
        return LowerCaseCompare.compare("getDefault(...)", ((Track2) obj2).filePath, "toLowerCase(...)", lowerCase);
    }
}
