/*
 * Kotlin property delegate over one float key in the app's shared preferences. Reads fetch the
 * current stored value each time, falling back to the default when the key is absent, and writes
 * go through apply. Only the construction key is used; the owner and property arguments are passed
 * along but ignored.
 */
package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

public final class FloatPreference {

    public final String key;

    public final float defaultValue;

    public FloatPreference(String key, float defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final float getValue(KProperty thisRef) {
        return AppPreferences.getSharedPreferences().getFloat(this.key, this.defaultValue);
    }

    public final void setValue(KProperty thisRef, float value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        editor.putFloat(this.key, value);
        editor.apply();
    }

    /** Kotlin property delegate: {@code by FloatPreference(key, default)}. */
    public final float getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }

    public final void setValue(Object owner, KProperty<?> property, float value) {
        setValue(property, value);
    }
}
