/*
 * Shows a settings row that opens a web address read from its XML attribute when tapped. The
 * address is loaded once in the constructor; without the attribute it stays empty and taps do
 * nothing.
 */
package prirelor.gmmp.ui.settings.preference;


import styleable.MetadataStyleable;

import helpers.IntentHelpers;

import app.events.EventSubscriber;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.core.content.res.TypedArrayUtils;

public final class UrlPreference extends Preference implements EventSubscriber {

    /**
     * Stays empty unless the four-argument constructor finds the attribute; the one-argument
     * constructor never sets it.
     */
    public String url = "";

    public UrlPreference(Context context) {
        super(context);
    }

    public UrlPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public UrlPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public UrlPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        TypedArray typedArrayLogTagObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, MetadataStyleable.urlPreference, defStyleAttr, defStyleRes);
        String string = typedArrayLogTagObtainStyledAttributes.getString(0);
        if (string == null) {
            string = "";
        }
        this.url = string;
        typedArrayLogTagObtainStyledAttributes.recycle();
    }

    @Override // androidx.preference.Preference
    public final void onClick() {
        String str = this.url;
        // The empty check is the only guard: any non-empty text is handed to IntentHelpers.openUrl
        // with this row's context.
        if (str.length() > 0) {
            IntentHelpers.openUrl(getContext(), str);
        }
    }
}
