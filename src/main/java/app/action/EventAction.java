/*
 * Action that posts one fixed event object to the default EventBus each time it runs.
 */
package app.action;

import org.greenrobot.eventbus.EventBus;

public class EventAction implements MediaAction {
    public final Object event;

    public EventAction(Object obj) {
        this.event = obj;
    }

    @Override
    public final void execute() {
        EventBus.getDefault().post(this.event);
    }
}
