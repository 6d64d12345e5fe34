/*
 * A plain Preference with no behaviour of its own. Each constructor passes its arguments straight
 * to the matching Preference constructor, so style and defaults are handled entirely by AndroidX.
 */
package prirelor.gmmp.ui.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public final class ColorPreference extends Preference {
    public ColorPreference(Context context) {
        super(context);
    }

    public ColorPreference(Context context, AttributeSet attRS) {
        super(context, attRS);
    }

    public ColorPreference(Context context, AttributeSet attRS, int defStyle) {
        super(context, attRS, defStyle);
    }

    public ColorPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }
}
