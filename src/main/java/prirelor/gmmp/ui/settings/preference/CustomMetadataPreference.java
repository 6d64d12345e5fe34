package prirelor.gmmp.ui.settings.preference;

import keys.Key;

import N0.E_2;

import app.nav.screens.MetadataSelectPage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Opens the metadata picker for the mini player.
 */
public final class CustomMetadataPreference extends Preference {
    public CustomMetadataPreference(Context context) {
        super(context);
    }

    public CustomMetadataPreference(Context context, AttributeSet attRS) {
        this(context, attRS, E_2.f(context, "context", attRS, "attrs", context));
    }

    public CustomMetadataPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public CustomMetadataPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    /**
     * Model and category index are stored under split-screen keys with the "miniPlayer_" prefix.
     * The drawer variant opens the same page with "drawer_" keys.
     */
    @Override
    public final void onClick() {
        ob.c_2 eventBus = ob.c_2.b();
        MetadataSelectPage metadataSelectPage = new MetadataSelectPage(
                Key.createSplitScreenKey("miniPlayer_metadataModel"),
                2131820577,
                Key.createSplitScreenKey("miniPlayer_metadataCategoryIndex"));
        eventBus.f(metadataSelectPage);
    }
}
