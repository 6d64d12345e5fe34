/*
 * An IntListPreference whose summary shows the label of the command stored as an int under its key
 * in the default shared preferences. The summary is set at construction, again when the initial
 * value is applied, and after each persist. Each time the stored int is read and mapped through
 * ActionLabels.getCommandLabel.
 */
package prirelor.gmmp.ui.settings.preference;


import app.helpers.LogTagged;

import dispatch.ActionLabels;

import app.util3.DebugLog;

import settings.AppPreferences;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.content.res.TypedArrayUtils;

public final class SharedActionPreference extends IntListPreference implements LogTagged {

    public SharedActionPreference(Context context) {
        super(context);
    }

    public SharedActionPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }

    public SharedActionPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public SharedActionPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // -1 is the fallback when the key holds no value yet.
        setSummary(ActionLabels.getCommandLabel(AppPreferences.getDefaultPreferences().getInt(getKey(), -1)));
    }

    @Override // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override // androidx.preference.Preference
    public final void onSetInitialValue(Object obj) {
        super.onSetInitialValue(obj);
        // The default arrives as an object. Its text is parsed as an int and used as the fallback,
        // so an unset key shows the default's label instead of the label for -1. A non-numeric
        // default throws NumberFormatException, which is logged and leaves the summary unchanged.
        if (obj != null) {
            try {
                String value = obj.toString();
                if (value != null) {
                    int defaultValue = Integer.parseInt(value);
                    setSummary(ActionLabels.getCommandLabel(AppPreferences.getDefaultPreferences().getInt(getKey(), defaultValue)));
                }
            } catch (Throwable e) {
                DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
            }
        }
    }

    @Override // androidx.preference.Preference
    public final boolean persistString(String str) {
        // The summary is refreshed after super, so the lookup reads what was just stored. The
        // persist result is returned unchanged.
        boolean persisted = super.persistString(str);
        setSummary(ActionLabels.getCommandLabel(AppPreferences.getDefaultPreferences().getInt(getKey(), -1)));
        return persisted;
    }
}
