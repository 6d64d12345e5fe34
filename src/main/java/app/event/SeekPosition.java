/*
 * Holds a seek position. The static getter reads it from the sticky EventBus event of this type
 * and returns 0 when none is stored.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public final class SeekPosition {
    public int position ; // can be written to

    public static int getPosition() {
        //noinspection ConstantConditions
        final SeekPosition event = EventBus.getDefault().getStickyEvent(SeekPosition.class);
        return event != null ? event.position : 0 ;
    }
}
