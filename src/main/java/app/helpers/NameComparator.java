/*
 * Compares two Artist objects by name through LowerCaseCompare, with the first artist's name
 * passed through Strings.lowercase first and the second's passed raw.
 */
package app.helpers;

import java.util.Comparator;
import app.media.Artist;
import app.text.Strings;
import app.collation.LowerCaseCompare;

public final class NameComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String lowerCase = Strings.lowercase("getDefault(...)", ((Artist) obj).name, "toLowerCase(...)");
        return LowerCaseCompare.compareLowercase("getDefault(...)", ((Artist) obj2).name, "toLowerCase(...)", lowerCase);
    }
}
