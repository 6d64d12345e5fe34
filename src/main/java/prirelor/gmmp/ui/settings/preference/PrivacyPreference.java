/*
 * Shows a settings row whose only behaviour is to post a PrivacyEvent on the default EventBus when
 * tapped, so whichever subscriber handles that event decides what appears.
 */
package prirelor.gmmp.ui.settings.preference;


import app.event.PrivacyEvent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.res.TypedArrayUtils;

public final class PrivacyPreference extends Preference {

    public PrivacyPreference(Context context) {
        super(context);
    }

    public PrivacyPreference(Context context, AttributeSet attributeSet) {
        // Used when inflating from XML; it resolves the preferenceStyle theme attribute, falling
        // back to the platform attribute, and chains to the four-argument constructor.
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public PrivacyPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public PrivacyPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces the default click handling, so nothing is persisted; a new event object is posted
     * on each tap.
     */
    @Override
    public final void onClick() {
        EventBus.getDefault().post(new PrivacyEvent());
    }
}
