/*
 * Settings entry that asks for confirmation: a tap posts an alert dialog event on the default
 * event bus, with a title, message, OK and cancel labels, and a callback that holds this
 * preference. An integer mode is read from the XML attributes when the four-argument constructor
 * runs. The one-argument constructor leaves mode at 0.
 */
package prirelor.gmmp.ui.settings.preference;


import prirelor.gmmp.R;
import styleable.MetadataStyleable;

import app.event.AlertDialogEvent;

import app.dispatch.CallbackDispatcher;

import app.core.AppResources;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.res.TypedArrayUtils;

public final class BackupPreference extends Preference {
    public int mode;

    public BackupPreference(Context context) {
        super(context);
    }

    public BackupPreference(Context context, AttributeSet attRS) {
        // Without an explicit style, the AndroidX preference style attribute is used, falling back
        // to the platform one.
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public BackupPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public BackupPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
        TypedArray attributes = context.obtainStyledAttributes(attRS, MetadataStyleable.BackupPreference, 0, 0);
        // Index 0 is the first attribute of the styleable; an absent attribute gives 0.
        mode = attributes.getInt(0, 0);
        attributes.recycle();
    }

    @Override
    public final void onClick() {
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(this, 12);
        EventBus eventBus = EventBus.getDefault();
        // String.valueOf turns a null title into "null".
        String titleString = String.valueOf(getTitle());
        Resources messageResources = AppResources.resources;
        String msg;
        // When the shared resources are not set, the lookup is skipped and the message is empty.
        if (messageResources == null || (msg = messageResources.getString(R.string.clear_queue_message)) == null) {
            msg = "";
        }
        Resources confirmResources = AppResources.resources;
        String confirmMsg;
        // The button labels follow the same rule: no resources means an empty label.
        if (confirmResources == null || (confirmMsg = confirmResources.getString(R.string.ok)) == null) {
            confirmMsg = "";
        }
        Resources cancelResources = AppResources.resources;
        String cancelMsg;
        if (cancelResources == null || (cancelMsg = cancelResources.getString(R.string.cancel)) == null) {
            cancelMsg = "";
        }
        AlertDialogEvent alertDialogEvent = new AlertDialogEvent(titleString, msg, confirmMsg, callbackDispatcher, cancelMsg, null, 96);
        eventBus.post(alertDialogEvent);
    }
}
