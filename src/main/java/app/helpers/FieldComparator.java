package app.helpers;

import kotlin.comparisons.ComparisonsKt;
import app.collation.LowerCaseCompare;
import app.media.Episode;
import app.text.Strings;
import data.model.QueueItem;

import java.util.Comparator;

/**
 * The mode decides the element type: 0 compares lower-cased Episode names, 1 compares the names of
 * table columns, and every other value compares QueueItem positions.
 */
public final class FieldComparator implements Comparator {
    public final int mode;

    public FieldComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String lowerCase = Strings.lowerCase("getDefault(...)", ((Episode) obj).name, "toLowerCase(...)");
                return LowerCaseCompare.compare("getDefault(...)", ((Episode) obj2).name, "toLowerCase(...)", lowerCase);
            case 1:
                return ComparisonsKt.compareValues(((androidx.room.util.TableInfo.Column) obj).name, ((androidx.room.util.TableInfo.Column) obj2).name);
            default:
                return ComparisonsKt.compareValues(((QueueItem) obj).position, ((QueueItem) obj2).position);
        }
    }
}
