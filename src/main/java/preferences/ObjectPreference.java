package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import android.content.SharedPreferences;

import app.widgets.ListItem;

/**
 * A ListItem kept in the app's shared preferences as its format text (ListItem.toString), the
 * text the lists read the same key by; reads give the default until a value is stored.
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
        ListItem value = new ListItem(this.defaultValue.viewType);
        value.parseLines(text, false);
        return value;
    }

    public final void setValue(KProperty thisRef, ListItem value) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        // A null value throws NullPointerException here, before anything is written.
        editor.putString(this.key, value.toString());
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
