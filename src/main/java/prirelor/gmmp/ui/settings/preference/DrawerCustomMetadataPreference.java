/*
 * Settings entry that opens the metadata selection screen for the drawer. It posts a
 * MetadataSelectPage on the default event bus with the drawer's model and category-index keys and
 * a raw resource for the widget.
 */
package prirelor.gmmp.ui.settings.preference;

import keys.Key;


import app.nav.screens.MetadataSelectPage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.res.TypedArrayUtils;
import prirelor.gmmp.R;

public final class DrawerCustomMetadataPreference extends Preference {
    public DrawerCustomMetadataPreference(Context context) {
        super(context);
    }

    public DrawerCustomMetadataPreference(Context context, AttributeSet attRS) {
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public DrawerCustomMetadataPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public DrawerCustomMetadataPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final void onClick() {
        EventBus eventBus = EventBus.getDefault();
        // Same raw resource as the mini player entry; only the drawer_ keys differ, so each choice
        // is stored separately.
        MetadataSelectPage metadataSelectPage = new MetadataSelectPage(
                Key.createSplitScreenKey("drawer_metadataModel"),
                R.raw.metadata_select_widget_2,
                Key.createSplitScreenKey("drawer_metadataCategoryIndex"));
        eventBus.post(metadataSelectPage);
    }
}
