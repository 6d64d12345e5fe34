/*
 * Sticky EventBus event that holds a queue index. Each post replaces the stored event, and reads
 * return the latest one.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public final class QueueIndexEvent {
    public final int index;
    public QueueIndexEvent(int i){index=i;}

    public static int getIndex() {
        //noinspection ConstantConditions
        final QueueIndexEvent i = EventBus.getDefault().getStickyEvent(QueueIndexEvent.class);
        // Returns 0 when nothing has been posted, which cannot be told apart from a real index of
        // 0.
        return i!= null ? i.index : 0 ;
    }

    public static void postIndex(int i) {
        EventBus.getDefault().postSticky(new QueueIndexEvent(i));
    }
}
