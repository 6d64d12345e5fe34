/*
 * Compares two items according to the mode. Mode 0 orders Folder names ignoring case: the first
 * name is lower-cased and compared with the second. Any other mode orders Track items by
 * fallbackTrackNo, where compareValues puts a null first.
 */
package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.collation.LowerCaseCompare;
import app.media.Folder;
import app.media.Track;
import app.text.Strings;

import java.util.Comparator;

public final class ValueComparator implements Comparator {
    public final int mode;

    public ValueComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        if (this.mode != 0) {
            return ComparisonsKt.compareValues(((Track) obj).fallbackTrackNo, ((Track) obj2).fallbackTrackNo);
        }
        String lowerCase = Strings.lowerCase("getDefault(...)", ((Folder) obj).name, "toLowerCase(...)");
        return LowerCaseCompare.compare("getDefault(...)", ((Folder) obj2).name, "toLowerCase(...)", lowerCase);
    }
}
