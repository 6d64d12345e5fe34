package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

import app.widgets.ListItem;

import com.google.gson.Gson;

/**
 * A ListItem kept in the app's shared preferences as Gson text; reads give the default until a
 * value is stored or when the stored text can't be read back.
 */
public final class ObjectPreference {

    public final String key;

    public final ListItem defaultValue;

    public ObjectPreference(String key, ListItem defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final ListItem getValue(KProperty thisRef) {
        String text = AppPreferences.getSharedPreferences().getString(this.key, null);
        if (text == null) {
            return this.defaultValue;
        }
        try {
            ListItem value = new Gson().fromJson(text, ListItem.class);
            return value != null ? value : this.defaultValue;
        } catch (RuntimeException e) {
            return this.defaultValue;
        }
    }

    public final void setValue(KProperty thisRef, ListItem value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        // A null value throws NullPointerException here, before anything is written.
        editor.putString(this.key, new Gson().toJson(value));
        editor.apply();
    }

    /** Kotlin property delegate. */
    public final ListItem getValue(Object owner, KProperty<?> property) {
        return getValue(property);
    }

    public final void setValue(Object owner, KProperty<?> property, ListItem value) {
        setValue(property, value);
    }
}
