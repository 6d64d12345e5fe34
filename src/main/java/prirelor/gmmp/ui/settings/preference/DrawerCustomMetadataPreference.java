package prirelor.gmmp.ui.settings.preference;

import keys.Key;

import N0.E_2;

import app.nav.screens.MetadataSelectPage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Drawer counterpart of CustomMetadataPreference. It opens the same page with the same resource,
 * but its settings live under split-screen keys with the "drawer_" prefix.
 */
public final class DrawerCustomMetadataPreference extends Preference {
    public DrawerCustomMetadataPreference(Context context) {
        super(context);
    }

    public DrawerCustomMetadataPreference(Context context, AttributeSet attRS) {
        this(context, attRS, E_2.f(context, "context", attRS, "attrs", context));
    }

    public DrawerCustomMetadataPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public DrawerCustomMetadataPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final void onClick() {
        ob.c_2 eventBus = ob.c_2.b();
        MetadataSelectPage metadataSelectPage = new MetadataSelectPage(
                Key.createSplitScreenKey("drawer_metadataModel"),
                2131820577,
                Key.createSplitScreenKey("drawer_metadataCategoryIndex"));
        eventBus.f(metadataSelectPage);
    }
}
