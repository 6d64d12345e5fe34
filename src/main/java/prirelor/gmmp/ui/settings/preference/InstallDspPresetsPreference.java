/*
 * Settings entry that only broadcasts a request: a tap posts a new InstallDspPresetsEvent on the
 * default event bus, and the bus's subscribers handle it.
 */
package prirelor.gmmp.ui.settings.preference;


import events.InstallDspPresetsEvent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.res.TypedArrayUtils;

public final class InstallDspPresetsPreference extends Preference {

    public InstallDspPresetsPreference(Context context) {
        super(context);
    }

    public InstallDspPresetsPreference(Context context, AttributeSet attRS) {
        // Without an explicit style, the AndroidX preference style is used, falling back to the
        // platform one.
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public InstallDspPresetsPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public InstallDspPresetsPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final void onClick() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new InstallDspPresetsEvent());
    }
}
