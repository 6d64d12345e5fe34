/*
 * Kotlin delegate for one long value kept in the app's shared preferences. Both the two-argument
 * and the three-argument accessors forward to the KProperty versions, which read with getLong and
 * the default, or write with putLong and apply. Only the stored key matters.
 */
package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

public final class LongPreference {

    public final String key;

    public final long defaultValue;

    public LongPreference(String key, long defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long getValue(KProperty thisRef) {
        return AppPreferences.getSharedPreferences().getLong(this.key, this.defaultValue);
    }

    public final void setValue(KProperty thisRef, long value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        editor.putLong(this.key, value);
        editor.apply();
    }

    /** Kotlin property delegate: {@code by LongPreference(key, default)}. */
    public final long getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }

    public final void setValue(Object owner, KProperty<?> property, long value) {
        setValue(property, value);
    }
}
