package app.prefs;

import settings.AppPreferences;

/** Reads the stored numbers of the list screens (sort modes, modifiers ...). */
public final class PrefsReader {
    private PrefsReader() {
    }

    /** The int stored under key, or defaultValue when there is none. */
    public static Number getNumber(int defaultValue, String key) {
        return AppPreferences.getPrefs().getInt(key, defaultValue);
    }
}
