package app.collation;

import java.util.Locale;

/**
 * Compares texts by their lower-case form (default locale). The two label arguments are leftovers
 * of the callers' form and carry nothing.
 */
public final class LowerCaseCompare {
    private LowerCaseCompare() {
    }

    /** The order of first (already lower-case) against second in lower case. */
    public static int compare(String label, String second, String label2, String first) {
        return first.compareTo(second.toLowerCase(Locale.getDefault()));
    }

    /** The same as compare. */
    public static int compareLowercase(String label, String second, String label2, String first) {
        return compare(label, second, label2, first);
    }
}
