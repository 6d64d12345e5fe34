/*
 * List preference that stores its chosen value as an int: entry values are parsed on write, and
 * the stored int is printed back as text on read. The class and persistString stay open so that
 * subclasses can act after a write.
 */
package prirelor.gmmp.ui.settings.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class IntListPreference extends ListPreference {
    public IntListPreference(Context context) {
        super(context);
    }

    public IntListPreference(Context context, AttributeSet attRS) {
        super(context, attRS);
    }

    public IntListPreference(Context context, AttributeSet attRS, int defStyle) {
        super(context, attRS, defStyle);
    }

    public IntListPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final String getPersistedString(String defaultReturnValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null || !sharedPreferences.contains(getKey())) {
            // A missing key or missing shared preferences returns the caller's default, a null
            // default becoming the empty string.
            return defaultReturnValue != null ? defaultReturnValue : "";
        }
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    public boolean persistString(String str) {
        if (str != null) {
            // Entry value "3" stores 3. Non-numeric text throws NumberFormatException, and null
            // stores nothing.
            return persistInt(Integer.parseInt(str));
        }
        return false;
    }
}
