/*
 * Static wrappers over the default SharedPreferences. Each call fetches the preferences for the
 * context and reads with the given default. Writes go through an editor that is applied in the
 * background. Numbers stored as text all reach parseInt, through getIntFromString and getIntPref.
 * Listener registration lets screens follow changes.
 */
package prirelor.gmmp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences. Numbers some settings keep as text (list
 * preferences) are read with getIntFromString/getIntPref/parseInt, which fall back to the default
 * when the stored text is not a number.
 */
public class PrefUtil {
    private PrefUtil() {
    }

    /**
     * Looked up on each call rather than cached in a field.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static int getIntFromString(Context context, String key, String defValue) {
        return parseInt(prefs(context), key, defValue);
    }

    public static int getIntPref(Context context, String key, String defValue) {
        return getIntFromString(context, key, defValue);
    }

    /**
     * The number stored as text under key; the default text's number when it is missing or not a
     * number.
     */
    public static int parseInt(SharedPreferences settings, String key, String defValue) {
        // A missing key yields defValue itself, which then goes through the same parse.
        String value = settings.getString(key, defValue);
        try {
            // Stored text is trimmed, so " 12 " reads as 12. Stored "abc" with default "3" falls
            // to the default and gives 3. A null here (key missing and defValue null) makes
            // parseInt throw and also lands in the fallback.
            return Integer.parseInt(value != null ? value.trim() : defValue);
        } catch (NumberFormatException e) {
            try {
                // The default is parsed untrimmed, so a default of " 5" fails here too and gives
                // 0.
                return Integer.parseInt(defValue);
            } catch (NumberFormatException e2) {
                // Last resort when the default is not a number either, e.g. null or "x".
                return 0;
            }
        }
    }

    /**
     * apply() writes to disk in the background, while the in-memory value is visible to the next
     * read at once.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The preferences keep listeners through weak references, so the caller has to hold its own
     * reference for callbacks to keep arriving.
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
