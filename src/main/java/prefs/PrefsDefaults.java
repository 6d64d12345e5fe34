package prefs;

import datastore.DataStoreKeys;

import java.util.Set;

/** Defaults of a preferences migration. */
public final class PrefsDefaults {
    /** The keys moved by default: all of them. */
    public static final Set<String> DEFAULT_KEYS = DataStoreKeys.ALL_KEYS;

    private PrefsDefaults() {
    }
}
