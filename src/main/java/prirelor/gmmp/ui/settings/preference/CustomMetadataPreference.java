/*
 * Settings entry that opens the metadata selection screen for the mini player. It posts a
 * MetadataSelectPage on the default event bus, carrying the model and category-index keys (each
 * wrapped by Key.createSplitScreenKey) and a raw resource for the widget.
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

public final class CustomMetadataPreference extends Preference {
    public CustomMetadataPreference(Context context) {
        super(context);
    }

    public CustomMetadataPreference(Context context, AttributeSet attRS) {
        // Without an explicit style, the AndroidX preference style is used, falling back to the
        // platform one.
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public CustomMetadataPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public CustomMetadataPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final void onClick() {
        EventBus eventBus = EventBus.getDefault();
        // These keys differ from the drawer entry's only in prefix, so the two entries keep
        // separate choices.
        MetadataSelectPage metadataSelectPage = new MetadataSelectPage(
                Key.createSplitScreenKey("miniPlayer_metadataModel"),
                R.raw.metadata_select_widget_2,
                Key.createSplitScreenKey("miniPlayer_metadataCategoryIndex"));
        eventBus.post(metadataSelectPage);
    }
}
