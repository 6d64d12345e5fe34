/*
 * Menu action that posts an OpenSettingsEvent for a subscriber to act on, labelled open_settings.
 */
package app.action;

import app.events.EventSubscriber;
import app.event.OpenSettingsEvent;
import app.helpers.LogTagged;
import app.menu2.SelectionSource;

import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class OpenSettingsAction implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    @Override
    public final void execute() {
        EventBus.getDefault().post(new OpenSettingsEvent());
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultTag(this);
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.open_settings;
    }

    @Override
    public final Integer getSelectedId() {
        // The other SelectionSource actions here return null; this one supplies the settings
        // drawable.
        return R.drawable.ic_settings;
    }
}
