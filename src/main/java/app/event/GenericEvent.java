/*
 * Event identified by an int action code, with an optional payload. The static helpers build an
 * event and post it on the default EventBus as non-sticky in one call.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public final class GenericEvent {
    public final int action;
    /**
     * This field is not final: the one-argument and no-argument constructors leave it null, and it
     * can be reassigned after construction.
     */
    public Object data;

    /** A bare notification (action 0): the screens that show the changed data refresh. */
    public GenericEvent() {
        this(0);
    }

    public GenericEvent(int a) {
        this.action = a;
    }

    public GenericEvent(int action_identifier, Object extraData) {
        this.action = action_identifier;
        this.data = extraData;
    }

    public static void postAction(int action_code) {
        EventBus.getDefault().post(new GenericEvent(action_code));
    }

    public static void postData(int action, Object data) {
        EventBus.getDefault().post(new GenericEvent(action, data));
    }
}
