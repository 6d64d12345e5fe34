package event;

/**
 * The event a media button or gesture action (action 17) posts on the event bus; whoever handles
 * that action subscribes to it.
 */
public final class Event {
}
