package datastore;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.Set;

/**
 * Whether a migration still has work: with every key asked for it always has; otherwise while a
 * listed key is missing from the store.
 */
public final class KeyFilter {
    private final Set<String> keys;

    public KeyFilter(Set<String> keys, Object continuation) {
        this.keys = keys;
    }

    public boolean shouldRun(Preferences current) {
        if (keys == DataStoreKeys.ALL_KEYS) {
            return true;
        }
        for (String key : keys) {
            if (!current.asMap().keySet().contains(PreferencesKeys.stringKey(key))
                    && !containsName(current, key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsName(Preferences current, String name) {
        for (Preferences.Key<?> key : current.asMap().keySet()) {
            if (key.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
