package app.text;

/**
 * Builds names, paths and labels by joining their parts (each part as its text).
 */
public final class NameUtils {
    private NameUtils() {
    }

    /** The parts joined: concat("a/", "b") is "a/b". */
    public static String concat(Object... parts) {
        return builderOf(parts).toString();
    }

    /** A path or file name from its parts: joinPath("/x/cover", ".png") is "/x/cover.png". */
    public static String joinPath(Object... parts) {
        return concat(parts);
    }

    /** Two texts one after the other. */
    public static String combine(String first, String second) {
        return concat(first, second);
    }

    /** A builder that already holds the parts, to append more to. */
    public static StringBuilder builderOf(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** The boolean stored under key in the app's preferences (a list screen's saved sort flag), or defaultValue. */
    public static Boolean getBoolean(String key, boolean defaultValue) {
        return settings.AppPreferences.getPrefs().getBoolean(key, defaultValue);
    }
}
