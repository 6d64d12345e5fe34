/*
 * Shows a settings row whose summary is the installed package's version name. The name is looked
 * up once, only in the constructors that take an attribute set.
 */
package prirelor.gmmp.ui.settings.preference;


import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.core.content.res.TypedArrayUtils;

public final class VersionPreference extends Preference {

    public VersionPreference(Context context) {
        super(context);
    }

    public VersionPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public VersionPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public VersionPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        String versionName = "";
        try {
            // Flag 0 requests no extra package details, since only versionName is needed.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        // If the package lookup fails the summary stays an empty string. A null versionName is
        // passed through unchanged.
        setSummary(versionName);
    }
}
