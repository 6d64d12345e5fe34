/*
 * Kotlin property delegate over one string key in the app's shared preferences. Reads return the
 * stored text or the default when the key is absent. Writes are saved with apply, and the delegate
 * forwarding methods ignore the owner and property.
 */
package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

public final class StringPreference {

    public final String key;

    public final String defaultValue;

    public StringPreference(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final String getValue(KProperty thisRef) {
        String string = AppPreferences.getSharedPreferences().getString(this.key, this.defaultValue);
        // getString returns null here only when the key is absent and the default is null, so this
        // branch then returns that null default.
        if (string == null) {
            return this.defaultValue;
        }
        return string;
    }

    public final void setValue(KProperty thisRef, String value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        // Passing null removes the key, so later reads give the default again.
        editor.putString(this.key, value);
        editor.apply();
    }

    /** Kotlin property delegate: {@code by StringPreference(key, default)}. */
    public final String getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }

    public final void setValue(Object owner, KProperty<?> property, String value) {
        setValue(property, value);
    }
}
