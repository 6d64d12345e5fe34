package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

import app.widgets.ListItem;

/**
 * Write-only. There is no getter, so the default is never used.
 */
public final class ObjectPreference {

    public final String key;

    // The default value is accepted but not kept.
    public ObjectPreference(String key, ListItem defaultValue) {
        this.key = key;
    }

    public final void setValue(KProperty thisRef, ListItem value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        // A null value throws NullPointerException here, before anything is written.
        editor.putString(this.key, value.toString());
        editor.apply();
    }
}
