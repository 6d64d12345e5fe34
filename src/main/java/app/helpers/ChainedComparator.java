package app.helpers;

import java.util.Comparator;
import kotlin.jvm.functions.Function1;
import app.compat.MiscUtilsKt;
import kotlin.jvm.functions.Function2;

public final class ChainedComparator implements Comparator {
    public final int mode;
    public final Object sources;

    public ChainedComparator(Object obj, int i) {
        this.mode = i;
        this.sources = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Mode 0 needs an array of key functions in sources and other modes a CompareFunction; the
        // wrong type throws ClassCastException.
        switch (mode) {
            case 0:
                // Keys are compared in reverse order; the first non-equal key decides.
                for (Function1 callback : (Function1[]) sources) {
                    // The second object's key is passed first, so each key orders larger values
                    // ahead of smaller ones.
                    int compareNullable = MiscUtilsKt.compareNullable((Comparable) callback.invoke(obj2), (Comparable) callback.invoke(obj));
                    if (compareNullable != 0) {
                        return compareNullable;
                    }
                }
                return 0;
            default:
                // The function's result must be a Number; its int value is the comparison.
                return ((Number) ((Function2) sources).invoke(obj, obj2)).intValue();
        }
    }
}
