/*
 * Stores one checkbox state under several SharedPreferences keys. persistBoolean first compares
 * the new value with getPersistedBoolean and stops early when they match. Otherwise it writes the
 * value to each comma-separated key through the editor from MultiKeyPreferences. Initial setup
 * goes through MultiKeyPreferences.dispatchSetInitialValue, with a PreferenceToggleListener built
 * on this preference.
 */
package prirelor.gmmp.ui.settings.preference.multikey;

import text.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;
import androidx.preference.MultiKeyPreferences;

import app.settings4.PreferenceToggleListener;

/**
 * CheckBox preference whose key may list several comma-separated preference keys. Writes go to
 * every listed key, and reads use the single key that MultiKeyPreferences.readKey(this) returns.
 */
public final class MultiKeyCheckBoxPreference extends CheckBoxPreference {
    public MultiKeyCheckBoxPreference(Context context) {
        super(context);
    }
    public MultiKeyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MultiKeyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public MultiKeyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Falls back to defaultReturnValue when persistence is off or the manager has no
     * SharedPreferences; otherwise it consults only the key from readKey, never the other listed
     * keys.
     */
    @Override
    public final boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (shouldPersist()) {
            getPreferenceDataStore();
            SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
            if (sharedPrefs != null) {
                return sharedPrefs.getBoolean(MultiKeyPreferences.readKey(this), defaultReturnValue);
            }
        }
        return defaultReturnValue;
    }
    /**
     * restorePersistedValue is not read here; dispatchSetInitialValue decides whether the stored
     * value or the default is applied.
     */
    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        MultiKeyPreferences.dispatchSetInitialValue(this, defaultValue, new PreferenceToggleListener(this));
    }
    @Override
    public final boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        // Passing the opposite of value as the default makes a missing key count as different:
        // storing true with no saved entry reads back false, so the write goes ahead.
        if (value == getPersistedBoolean(!value)) {
            return true;
        }
        SharedPreferences.Editor editor = MultiKeyPreferences.getEditor(getPreferenceManager());
        boolean shouldWrite = false;
        getPreferenceDataStore();
        // The key holds several comma-separated preference keys; the value is written to each of them.
        for (String key : StringUtils.split(getKey(), new String[]{ "," }, 6)) {
            // Each split piece is trimmed before use, so spaces placed after commas in the key
            // list do not become part of a stored key name.
            String keyTrimmed = StringUtils.trim(key).toString();
            if (editor != null) {
                editor.putBoolean(keyTrimmed, value);
                shouldWrite = true;
            }
        }
        // apply() saves asynchronously, and runs only when at least one key was put and
        // shouldCommit allows it.
        if (shouldWrite && editor != null && MultiKeyPreferences.shouldCommit(getPreferenceManager())) {
            editor.apply();
        }
        // Reports true even when no editor was available and nothing was written.
        return true;
    }
}
