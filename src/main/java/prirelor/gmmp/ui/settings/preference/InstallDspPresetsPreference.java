package prirelor.gmmp.ui.settings.preference;

import N0.E_2;

import events.InstallDspPresetsEvent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Clicking only posts an InstallDspPresetsEvent on the bus. The install itself happens wherever
 * that event is handled.
 */
public final class InstallDspPresetsPreference extends Preference {

    public InstallDspPresetsPreference(Context context) {
        super(context);
    }

    public InstallDspPresetsPreference(Context context, AttributeSet attRS) {
        this(context, attRS, E_2.f(context, "context", attRS, "attrs", context));
    }

    public InstallDspPresetsPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public InstallDspPresetsPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final void onClick() {
        ob.c_2 eventBus = ob.c_2.b();
        eventBus.f(new InstallDspPresetsEvent());
    }
}
