package app.format;

/** Ends a value class's text form: the last value and the closing text are appended. */
public final class StringFormat {
    private StringFormat() {
    }

    public static String finish(int value, String suffix, StringBuilder builder) {
        return builder.append(value).append(suffix).toString();
    }
}
