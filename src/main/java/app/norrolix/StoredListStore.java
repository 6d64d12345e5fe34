/*
 * Persists a list of LibraryView entries as JSON in the app's shared preferences under a fixed
 * key, falling back to the items given at construction. saveList writes JSON through
 * AppUtils.toJson; loadList parses it back with Gson, using the list type from
 * LibraryViewRegistry.
 */
package app.norrolix;

import app.media.AppUtils;

import settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import android.content.SharedPreferences;

public final class StoredListStore {

    public final String key;
    public final List<LibraryView> items;

    //
    // Public
    //

    public final List loadList(kotlin.reflect.KProperty<?> _property) {
        SharedPreferences p = AppPreferences.getSharedPreferences();
        // A missing entry, or JSON that parses to null such as the literal null, returns the items
        // field itself rather than a copy, so every caller that gets the default shares one list.
        String data = p.getString(key, null);
        if(data == null) {
            return items;
        }

        com.google.gson.Gson jsonInstance = new com.google.gson.Gson();
        var storeListType = LibraryViewRegistry.INSTANCE.getListViewType();

        List list = (List) jsonInstance.fromJson(data, storeListType);
        if(list == null) {
            return items;
        }

        return list;
    }

    public final void saveList(kotlin.reflect.KProperty<?> _property, ArrayList list) {
        SharedPreferences preferences = AppPreferences.getSharedPreferences();
        SharedPreferences.Editor e = preferences.edit();

        String overridesStr = AppUtils.toJson(list);
        e.putString(key, overridesStr);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so no result or write error reaches this method.
        e.apply();
    }

    //
    // Constructors
    //

    public StoredListStore(String key, List<LibraryView> items) {
        this.key = key;
        this.items = items;
    }


}
