/*
 * Final, empty subclass of BaseEvent that adds no state or behaviour.
 */
package app.event;

import common.BaseEvent;

public final class BaseEventWrapper extends BaseEvent {
}
