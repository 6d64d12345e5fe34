package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when the play queue's contents change.
 */
public class QueueChangedEvent {
    public static void post() {
        EventBus.getDefault().post(new QueueChangedEvent());
    }
}
