package app.support;

import optional.Preference2;
import optional.PreferenceStore;

/** Settings whose default comes from a resource; see {@link KeyUtils#getPreference}. */
public final class PreferenceDefaults {
    private PreferenceDefaults() {
    }

    /** The integer setting under key, kept as text, defaulting to the number in defaultRes. */
    public static Preference2<Integer> fromStringRes(int defaultRes, PreferenceStore store, String key) {
        return KeyUtils.getPreference(defaultRes, store, key);
    }
}
