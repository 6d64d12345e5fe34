package app.action;

import app.events.EventSubscriber;
import app.event.OpenSettingsEvent;
import app.helpers.LogTagged;
import app.menu2.SelectionSource;

import org.greenrobot.eventbus.EventBus;

public final class OpenSettingsAction implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    @Override
    public final void execute() {
        // A new event object is posted on every run.
        EventBus.getDefault().post(new OpenSettingsEvent());
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultTag(this);
    }

    @Override
    public final int getSelectedIndex() {
        return 2131886744;
    }

    /**
     * Unlike the other actions here, this one reports a non-null id.
     */
    @Override
    public final Integer getSelectedId() {
        return 2131230959;
    }
}
