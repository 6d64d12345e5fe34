package androidx.preference;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;

/**
 * Helpers of the multi-key preferences (prirelor.gmmp.ui.settings.preference.multikey), whose key
 * lists several comma-separated preference keys that are written together. Kept in this package
 * for PreferenceManager's commit mode, which is not public.
 */
public final class MultiKeyPreferences {

    /** The key a multi-key preference reads back: the first listed key, trimmed. */
    public static String readKey(Preference preference) {
        String key = preference.getKey();
        if (key == null) {
            return null;
        }
        int comma = key.indexOf(',');
        return (comma < 0 ? key : key.substring(0, comma)).trim();
    }

    /**
     * Sets the initial value as Preference does: restore (true, ...) when a value is stored under
     * the key read back, else take the default (false, defaultValue) when there is one.
     */
    public static void dispatchSetInitialValue(Preference preference, Object defaultValue, Function2<Object, Object, ?> setInitialValue) {
        SharedPreferences preferences = preference.getSharedPreferences();
        boolean restore = preference.shouldPersist() && preferences != null && preferences.contains(readKey(preference));
        if (restore) {
            setInitialValue.invoke(Boolean.TRUE, defaultValue);
        } else if (defaultValue != null) {
            setInitialValue.invoke(Boolean.FALSE, defaultValue);
        }
    }

    /** The manager's editor (its shared one in no-commit mode). */
    public static SharedPreferences.Editor getEditor(PreferenceManager manager) {
        return manager.getEditor();
    }

    /** False while the manager collects edits to commit them itself later. */
    public static boolean shouldCommit(PreferenceManager manager) {
        return manager.shouldCommit();
    }
}
