/*
 * Compares two items according to the mode. Mode 0 orders Track2 names ignoring case: the first
 * name is lower-cased and compared with the second. Any other mode orders CueSheetItem track
 * numbers. ItemSorter.sortByMode uses mode 0 for its mode 3.
 */
package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.collation.LowerCaseCompare;
import app.media.Track2;
import app.text.Strings;
import data.model.CueSheetItem;

import java.util.Comparator;

public final class TitleComparator implements Comparator {
    public final int mode;

    public TitleComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        if (mode != 0) {
            // compareValues orders a null track number before any number.
            return ComparisonsKt.compareValues(((CueSheetItem) obj).trackNo, ((CueSheetItem) obj2).trackNo);
        }
        String lowerCase = Strings.lowerCase("getDefault(...)", ((Track2) obj).name, "toLowerCase(...)");
        return LowerCaseCompare.compare("getDefault(...)", ((Track2) obj2).name, "toLowerCase(...)", lowerCase);
    }
}
