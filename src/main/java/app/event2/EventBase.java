package app.event2;

/**
 * An event to send: an optional code, the payload and the priority it is sent with.
 */
public abstract class EventBase<T> {
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();
}
