package optional;

import android.content.SharedPreferences;

import java.util.Set;
import java.util.function.Supplier;

import settings.AppPreferences;

/**
 * Makes {@link Preference2} settings over one SharedPreferences (by default the application's
 * default preferences, see {@link AppPreferences#getStore()}). The numeric factories take the
 * default first and the key second; the others the key first.
 */
public class PreferenceStore {
    private final Supplier<SharedPreferences> preferences;

    public PreferenceStore(Supplier<SharedPreferences> preferences) {
        this.preferences = preferences;
    }

    public PreferenceStore(SharedPreferences preferences) {
        this(() -> preferences);
    }

    /** The SharedPreferences the settings are kept in. */
    public SharedPreferences getSharedPreferences() {
        return preferences.get();
    }

    /** The application's default SharedPreferences. */
    public static SharedPreferences getPrefs() {
        return AppPreferences.sharedPreferences();
    }

    /** The application's default SharedPreferences. */
    public static SharedPreferences getPreferences() {
        return AppPreferences.sharedPreferences();
    }

    public <T> Preference2<T> preference(String key, T defaultValue) {
        return new Preference2<>(preferences, key, defaultValue);
    }

    public Preference2<Boolean> getBoolean(String key, boolean defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<Boolean> booleanPreference(String key, boolean defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<Integer> getInt(int defaultValue, String key) {
        return preference(key, defaultValue);
    }

    public Preference2<Integer> getInteger(int defaultValue, String key) {
        return preference(key, defaultValue);
    }

    public Preference2<Integer> intPreference(int defaultValue, String key) {
        return preference(key, defaultValue);
    }

    public Preference2<Integer> intPref(int defaultValue, String key) {
        return preference(key, defaultValue);
    }

    public Preference2<Integer> getValue(int defaultValue, String key) {
        return preference(key, defaultValue);
    }

    public Preference2<Integer> lookup(int defaultValue, String key) {
        return preference(key, defaultValue);
    }

    public Preference2<Long> getLong(String key, long defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<Float> getFloat(String key, float defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<String> getString(String key, String defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<String> stringPreference(String key, String defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<Set<String>> getStringSet(String key, Set<String> defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<Set<String>> stringSetPreference(String key, Set<String> defaultValue) {
        return preference(key, defaultValue);
    }

    public Preference2<Set<String>> getValue(String key, Set<String> defaultValue) {
        return preference(key, defaultValue);
    }

    /**
     * An integer setting kept as text (as list settings keep their choice), with its default read
     * from a string resource that holds the number.
     */
    public Preference2<Integer> textIntPreference(String key, int defaultValue) {
        Preference2<Integer> preference = new Preference2<>(preferences, key, defaultValue);
        preference.setStoredAsText(true);
        return preference;
    }
}
