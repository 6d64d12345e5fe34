/*
 * Read-only Kotlin delegate for an int kept as text in the shared preferences. The stored string
 * is parsed with NumberParser. A missing key is read as the default's decimal text, for example
 * "5" for a default of 5, before parsing.
 */
package preferences;

import kotlin.reflect.KProperty;

import text.NumberParser;

import settings.AppPreferences;

public final class ParsedIntPreference {

    public final String key;

    public final int defaultValue;

    public ParsedIntPreference(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    // The value is stored as a string; a missing or unparsable value yields 0.
    public final int getValue(KProperty thisRef) {
        String string = AppPreferences.getSharedPreferences().getString(this.key, String.valueOf(this.defaultValue));
        if (string != null) {
            Integer parsed = NumberParser.parseInt(string);
            if (parsed != null) {
                return parsed;
            }
        }
        // Reached when the parser returns null; this case gives 0 rather than the default.
        return 0;
    }

    /** Kotlin property delegate. */
    public final int getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }
}
