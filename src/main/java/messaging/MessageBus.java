package messaging;

import org.greenrobot.eventbus.EventBus;

/** The program's event bus (the default EventBus), with its sticky events. */
public final class MessageBus {
    private static final MessageBus DEFAULT = new MessageBus(EventBus.getDefault());

    private final EventBus bus;

    private MessageBus(EventBus bus) {
        this.bus = bus;
    }

    public static MessageBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    /** The last sticky event of the type, or null. */
    public <T> T getSticky(Class<T> type) {
        return bus.getStickyEvent(type);
    }
}
