/*
 * Kotlin property delegate over one boolean key in the app's shared preferences. Each read goes to
 * the preferences, so it sees the latest stored value, and each write is stored with apply. The
 * KProperty arguments are ignored; only the key chosen at construction matters.
 */
package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

public final class BooleanPreference {

    public final String key;

    public final boolean defaultValue;

    public BooleanPreference(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final boolean getValue(KProperty thisRef) {
        // Returns the default while the key is absent.
        return AppPreferences.getSharedPreferences().getBoolean(this.key, this.defaultValue);
    }

    public final void setValue(KProperty thisRef, boolean value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        editor.putBoolean(this.key, value);
        editor.apply();
    }

    /** Kotlin property delegate: {@code by BooleanPreference(key, default)}. */
    public final boolean getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }

    public final void setValue(Object owner, KProperty<?> property, boolean value) {
        setValue(property, value);
    }
}
