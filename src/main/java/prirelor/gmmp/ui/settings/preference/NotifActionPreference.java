/*
 * Integer list preference for a notification action; its summary shows the command name of the
 * stored value. The summary is set in the constructor from the stored int, or from -1 if nothing
 * is stored. It is set again from the XML default in onSetInitialValue, and refreshed after every
 * write.
 */
package prirelor.gmmp.ui.settings.preference;


import app.helpers.LogTagged;

import app.dispatch3.MediaHelpers;

import app.util3.DebugLog;

import settings.AppPreferences;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.content.res.TypedArrayUtils;

public final class NotifActionPreference extends IntListPreference implements LogTagged {

    public NotifActionPreference(Context context) {
        super(context);
    }

    public NotifActionPreference(Context context, AttributeSet attRS) {
        // Uses the dialog preference style, unlike the plain entries, since this is a
        // ListPreference.
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }

    public NotifActionPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public NotifActionPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
        setSummary(MediaHelpers.getCommandName(AppPreferences.getPreferences().getInt(getKey(), -1)));
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        if (defaultValue != null) {
            try {
                String value = defaultValue.toString();
                if (value != null) {
                    int intValue = Integer.parseInt(value);
                    // A stored value takes precedence, and the parsed default is only the
                    // fallback. With default "2" and no stored key, the summary shows the name for
                    // 2.
                    setSummary(MediaHelpers.getCommandName(AppPreferences.getPreferences().getInt(getKey(), intValue)));
                    return;
                }
            } catch (Throwable e) {
                // A non-numeric default is logged, and the summary keeps its constructor value.
                DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
            }
        }
    }

    @Override
    public final boolean persistString(String str) {
        boolean result = super.persistString(str);
        // The summary is refreshed after every write attempt, whatever its result.
        setSummary(MediaHelpers.getCommandName(AppPreferences.getPreferences().getInt(getKey(), -1)));
        return result;
    }
}
