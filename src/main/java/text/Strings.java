package text;

/**
 * Text building helpers of the change-log checks.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * Appends the separator, the upper end of a range and the text that follows it, as in
     * "1" + appendRange(b, "..", 5, ", but is '") giving "1..5, but is '".
     */
    public static StringBuilder appendRange(StringBuilder builder, String separator, Object end, String suffix) {
        return builder.append(separator).append(end).append(suffix);
    }
}
