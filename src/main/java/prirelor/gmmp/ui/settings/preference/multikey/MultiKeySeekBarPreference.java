/*
 * Stores one SeekBar int under several SharedPreferences keys. persistInt compares the new value
 * with getPersistedInt and skips the write when they match. Otherwise it writes the value to each
 * comma-separated key through the MultiKeyPreferences editor. Reads use only the key from readKey,
 * and the initial value goes through dispatchSetInitialValue with a MultiCallback on this
 * preference.
 */
package prirelor.gmmp.ui.settings.preference.multikey;

import text.StringUtils;

import app.actions.MultiCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;
import androidx.preference.MultiKeyPreferences;

/**
 * SeekBar preference whose key may list several comma-separated preference keys. Every listed key
 * receives the int, and reads use the key from MultiKeyPreferences.readKey(this).
 */
public final class MultiKeySeekBarPreference extends SeekBarPreference {
    public MultiKeySeekBarPreference(Context context) {
        super(context);
    }
    public MultiKeySeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MultiKeySeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public MultiKeySeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Returns defaultReturnValue when persistence is off or there are no SharedPreferences;
     * otherwise it reads only the key chosen by readKey.
     */
    @Override
    public final int getPersistedInt(int defaultReturnValue) {
        if (shouldPersist()) {
            getPreferenceDataStore();
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            if (prefs != null) {
                return prefs.getInt(MultiKeyPreferences.readKey(this), defaultReturnValue);
            }
        }
        return defaultReturnValue;
    }
    /**
     * restorePersistedValue is ignored; dispatchSetInitialValue decides which value is applied.
     */
    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        MultiKeyPreferences.dispatchSetInitialValue(this, defaultValue, new MultiCallback(this, 1));
    }
    @Override
    public final boolean persistInt(int value) {
        if (!shouldPersist()) {
            return false;
        }
        // ~value never equals value, so a missing key reads back as a different number and forces
        // a write: for value 5 the default is -6, and an absent key returns -6.
        if (value == getPersistedInt(~value)) {
            return true;
        }
        SharedPreferences.Editor editor = MultiKeyPreferences.getEditor(getPreferenceManager());
        boolean shouldWrite = false;
        getPreferenceDataStore();
        // The key holds several comma-separated preference keys; the value is written to each of them.
        for (String key : StringUtils.split(getKey(), new String[]{ "," }, 6)) {
            // Trimming each piece keeps spaces written after the commas out of the key names.
            String keyTrimmed = StringUtils.trim(key).toString();
            if (editor != null) {
                editor.putInt(keyTrimmed, value);
                shouldWrite = true;
            }
        }
        // apply() writes asynchronously; it is skipped when no key was put or when shouldCommit
        // returns false.
        if (shouldWrite && editor != null && MultiKeyPreferences.shouldCommit(getPreferenceManager())) {
            editor.apply();
        }
        // True is returned even if the editor was null and nothing was stored.
        return true;
    }
}
