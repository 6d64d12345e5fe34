/*
 * Sticky EventBus event that holds a count, so the latest posted value stays readable after it is
 * posted.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public final class CountEvent {
    public final int count ;

    public CountEvent(int c) { count = c; }

    public static int getCount(){
        //noinspection ConstantConditions
        final CountEvent c = EventBus.getDefault().getStickyEvent(CountEvent.class);
        // Gives 0 when no CountEvent has been posted as sticky yet.
        return c != null ? c.count : 0 ;
    }

    public static void postCount(int i){
        EventBus.getDefault().postSticky(new CountEvent(i));
    }
}
