package eventsource;

/**
 * An event kept until it can be posted on the event bus.
 */
public final class EventHolder {
    public final Object event;

    public EventHolder(Object event) {
        this.event = event;
    }
}
