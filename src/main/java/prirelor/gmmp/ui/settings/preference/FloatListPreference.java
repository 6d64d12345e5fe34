/*
 * List preference whose chosen value is stored as a float rather than a string: writes parse the
 * entry value, and reads format the stored float back into text.
 */
package prirelor.gmmp.ui.settings.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public final class FloatListPreference extends ListPreference {
    public FloatListPreference(Context context) {
        super(context);
    }

    public FloatListPreference(Context context, AttributeSet attRS) {
        super(context, attRS);
    }

    public FloatListPreference(Context context, AttributeSet attRS, int defStyle) {
        super(context, attRS, defStyle);
    }

    public FloatListPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final String getPersistedString(String defaultReturnValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // With no stored value, the caller's default is returned, a null default becoming the
        // empty string.
        if (sharedPreferences == null || !sharedPreferences.contains(getKey())) {
            return defaultReturnValue != null ? defaultReturnValue : "";
        }
        // The 0.0f fallback goes unused because the key is known to exist; a stored 1.0f reads
        // back as "1.0".
        return String.valueOf(getPersistedFloat(0.0f));
    }

    @Override
    public final boolean persistString(String str) {
        if (str != null) {
            // Non-numeric text throws NumberFormatException; null is refused and nothing is
            // stored.
            return persistFloat(Float.parseFloat(str));
        }
        return false;
    }
}
