/*
 * Delegate that stores one int in the app's shared preferences under a fixed key. Every get reads
 * the preferences again and returns the default if nothing is stored, and every set saves with
 * apply. The property references given by Kotlin play no part in the lookup.
 */
package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

public final class IntPreference {

    public final String key;

    public final int defaultValue;

    public IntPreference(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final int getValue(KProperty thisRef) {
        return AppPreferences.getSharedPreferences().getInt(this.key, this.defaultValue);
    }

    public final void setValue(KProperty thisRef, int value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        editor.putInt(this.key, value);
        editor.apply();
    }

    /** Kotlin property delegate: {@code by IntPreference(key, default)}. */
    public final int getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }

    public final void setValue(Object owner, KProperty<?> property, int value) {
        setValue(property, value);
    }
}
