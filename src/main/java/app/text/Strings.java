package app.text;

import java.util.Locale;

/**
 * Text case and message helpers. The lower-case helpers take the value between two labels that
 * name the steps (as "getDefault(...)" and "toLowerCase(...)"); only the value is used, and it
 * is lower-cased in the default locale.
 */
public final class Strings {
    private Strings() {
    }

    public static String lowercase(String localeLabel, String value, String methodLabel) {
        return value == null ? null : value.toLowerCase(Locale.getDefault());
    }

    public static String lowerCase(String localeLabel, String value, String methodLabel) {
        return lowercase(localeLabel, value, methodLabel);
    }

    public static String toLowerCase(String localeLabel, String value, String methodLabel) {
        return lowercase(localeLabel, value, methodLabel);
    }

    public static String toLowerCaseDefault(String localeLabel, String value, String methodLabel) {
        return lowercase(localeLabel, value, methodLabel);
    }

    /**
     * Appends the separator, the upper end of a range and the text that follows it, as in
     * "1" + appendRange(b, "..", 5, ", but is '") giving "1..5, but is '".
     */
    public static StringBuilder appendRange(StringBuilder builder, String separator, Object end, String suffix) {
        return builder.append(separator).append(end).append(suffix);
    }

    /** The message followed by the value, as "Unknown Priority for value 7". */
    public static String format(Object value, String message) {
        return message + value;
    }

    /** The string resource resId, or "" while the app's resources are not available. */
    public static String get(int resId) {
        android.content.res.Resources resources = core.AppContext.resources;
        return resources == null ? "" : resources.getString(resId);
    }
}
