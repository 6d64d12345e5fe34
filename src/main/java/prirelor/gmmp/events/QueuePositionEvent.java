package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted (sticky) when the playing position in the queue changes.
 */
public class QueuePositionEvent {
    private final int position;

    public QueuePositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public static void post(int position) {
        EventBus.getDefault().postSticky(new QueuePositionEvent(position));
    }
}
