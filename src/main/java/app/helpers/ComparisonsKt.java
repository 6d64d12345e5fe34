package app.helpers;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

/**
 * kotlin.comparisons' compareBy for ItemSorter's key functions, which are declared with any
 * result type: the items are compared key by key, in the order given, until two keys differ
 * (null before any value, as compareValues orders them).
 */
final class ComparisonsKt {
    private ComparisonsKt() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Comparator compareBy(Function1... selectors) {
        return (a, b) -> {
            for (Function1 selector : selectors) {
                int diff = kotlin.comparisons.ComparisonsKt.compareValues((Comparable) selector.invoke(a), (Comparable) selector.invoke(b));
                if (diff != 0) {
                    return diff;
                }
            }
            return 0;
        };
    }
}
