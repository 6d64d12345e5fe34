package layout;

/** String joining helpers the metadata and time displays use. */
public final class Collator {
    private Collator() {
    }

    /** first followed by second. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** text between before and after, e.g. wrap(" ", "x", " ") is " x ". */
    public static String wrap(String before, String text, String after) {
        return before + text + after;
    }
}
