package app.support;

import core.AppContext;
import optional.Preference2;
import optional.PreferenceStore;

/**
 * Builds keys, names and texts from parts, and the gesture settings: an integer setting kept as
 * text whose default number is held in a string resource.
 */
public final class KeyUtils {
    private KeyUtils() {
    }

    /** The parts one after another (a StringBuilder part goes on with what follows). */
    public static String concat(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }

    public static String join(Object... parts) { return concat(parts); }

    public static String joinKey(Object... parts) { return concat(parts); }

    public static String buildName(Object... parts) { return concat(parts); }

    public static String aliased(Object... parts) { return concat(parts); }

    public static String finish(Object... parts) { return concat(parts); }

    public static String appendWithSuffix(Object... parts) { return concat(parts); }

    public static String appendAndGet(Object... parts) { return concat(parts); }

    /**
     * The integer setting under key, kept as text; while unset its value is the number in the
     * string resource defaultRes (0 if that is not a number).
     */
    public static Preference2<Integer> getPreference(int defaultRes, PreferenceStore store, String key) {
        int defaultValue;
        try {
            defaultValue = Integer.parseInt(AppContext.getString(defaultRes).trim());
        } catch (RuntimeException e) {
            defaultValue = 0;
        }
        return store.textIntPreference(key, defaultValue);
    }

    public static Preference2<Integer> stringPreference(int defaultRes, PreferenceStore store, String key) {
        return getPreference(defaultRes, store, key);
    }

    public static Preference2<Integer> getString(int defaultRes, PreferenceStore store, String key) {
        return getPreference(defaultRes, store, key);
    }

    public static Preference2<Integer> readGesture(int defaultRes, PreferenceStore store, String key) {
        return getPreference(defaultRes, store, key);
    }

    public static Preference2<Integer> loadGesture(int defaultRes, PreferenceStore store, String key) {
        return getPreference(defaultRes, store, key);
    }
}
