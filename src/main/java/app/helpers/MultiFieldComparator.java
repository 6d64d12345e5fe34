package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.collation.LowerCaseCompare;
import app.media.Podcast;
import app.media.Track;
import app.text.Strings;
import data.model.QueueItem;

import java.util.Comparator;

/**
 * The mode decides the element type: 0 compares lower-cased Podcast names, 1 Room table index
 * names, 2 QueueItem ids, and any other value Track.trackNoOverride. A list whose items do
 * not match the mode throws ClassCastException.
 */
public final class MultiFieldComparator implements Comparator {
    public final int mode;

    public MultiFieldComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String lowerCase = Strings.lowerCase("getDefault(...)", ((Podcast) obj).name, "toLowerCase(...)");
                return LowerCaseCompare.compare("getDefault(...)", ((Podcast) obj2).name, "toLowerCase(...)", lowerCase);
            case 1:
                return ComparisonsKt.compareValues(((androidx.room.util.TableInfo.Index) obj).name, ((androidx.room.util.TableInfo.Index) obj2).name);
            case 2:
                return ComparisonsKt.compareValues(((QueueItem) obj).id, ((QueueItem) obj2).id);
            default:
                return ComparisonsKt.compareValues(((Track) obj).trackNoOverride, ((Track) obj2).trackNoOverride);
        }
    }
}
