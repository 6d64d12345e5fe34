/*
 * Builds the migrated store in one pass: migrate starts from a copy of the current preferences,
 * walks the old map, skips every name the store already holds, and picks the typed key by the
 * value's runtime class, so repeating a migration adds nothing new.
 */
package datastore;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.Map;
import java.util.Set;

/**
 * Copies old SharedPreferences values into a preferences store, each under a key of its own
 * type; a value the store already has is kept.
 */
public final class ValueTransform {
    public ValueTransform(int arity, Object continuation) {
    }

    @SuppressWarnings("unchecked")
    public Preferences migrate(Map<String, ?> oldValues, Preferences current) {
        // Starting from a mutable copy keeps every entry already stored; only absent names are
        // added on top.
        MutablePreferences result = current.toMutablePreferences();
        for (Map.Entry<String, ?> entry : oldValues.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            boolean present = false;
            // Presence is matched by name alone, so an old Integer "volume" is skipped when a
            // string "volume" already exists.
            for (Preferences.Key<?> key : current.asMap().keySet()) {
                if (key.getName().equals(name)) {
                    present = true;
                    break;
                }
            }
            if (present) {
                continue;
            }
            // A value of any other class, null included, matches no branch and is left out.
            if (value instanceof Boolean) {
                result.set(PreferencesKeys.booleanKey(name), (Boolean) value);
            } else if (value instanceof Float) {
                result.set(PreferencesKeys.floatKey(name), (Float) value);
            } else if (value instanceof Integer) {
                result.set(PreferencesKeys.intKey(name), (Integer) value);
            } else if (value instanceof Long) {
                result.set(PreferencesKeys.longKey(name), (Long) value);
            } else if (value instanceof String) {
                result.set(PreferencesKeys.stringKey(name), (String) value);
            } else if (value instanceof Set) {
                result.set(PreferencesKeys.stringSetKey(name), (Set<String>) value);
            }
        }
        // The caller gets read-only Preferences, not the mutable copy.
        return result.toPreferences();
    }
}
