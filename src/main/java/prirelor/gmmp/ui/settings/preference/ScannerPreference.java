/*
 * Shows a settings row that either starts a media scan of a configured path or, when a
 * confirmation message is configured, first posts an AlertDialogEvent. Both strings come from XML
 * attributes in the constructor and become empty when absent.
 */
package prirelor.gmmp.ui.settings.preference;

import app.media2.MediaHelpers;


import prirelor.gmmp.R;
import styleable.MetadataStyleable;

import app.event.AlertDialogEvent;

import app.actions.ResourceUtils;

import callbacks.DialogAction;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.res.TypedArrayUtils;

public final class ScannerPreference extends Preference {

    /**
     * Read from attribute index 0 and passed to MediaHelpers.startScan.
     */
    public String scanPath = "";

    /**
     * Read from attribute index 1. When non-empty it becomes the dialog message and switches
     * clicks to the confirmation path.
     */
    public String scanAction = "";

    public ScannerPreference(Context context) {
        super(context);
    }

    public ScannerPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public ScannerPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public ScannerPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        TypedArray typedArrayLogTagObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, MetadataStyleable.scannerPreference, defStyleAttr, defStyleRes);
        String string = typedArrayLogTagObtainStyledAttributes.getString(0);
        if (string == null) {
            string = "";
        }
        this.scanPath = string;
        String action = typedArrayLogTagObtainStyledAttributes.getString(1);
        this.scanAction = action != null ? action : "";
        typedArrayLogTagObtainStyledAttributes.recycle();
    }

    @Override // androidx.preference.Preference
    public final void onClick() {
        if (this.scanAction.length() > 0) {
            // The dialog title is this row's title. OK is paired with a DialogAction built from
            // this preference and 10, and Cancel with null. No scan starts in this branch.
            EventBus.getDefault().post(new AlertDialogEvent(String.valueOf(getTitle()), this.scanAction, ResourceUtils.getString(R.string.ok), new DialogAction(this, 10), ResourceUtils.getString(R.string.cancel), null, 96));
        } else {
            // With no message configured the scan starts immediately, even when scanPath is empty.
            MediaHelpers.startScan(getContext(), this.scanPath);
        }
    }
}
