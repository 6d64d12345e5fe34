package common;

/**
 * Base of the events posted on the event bus that carry nothing but their type; a subscriber
 * tells them apart by their class.
 */
public abstract class BaseEvent {
}
