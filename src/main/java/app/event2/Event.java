/*
 * Immutable event carrying an optional Integer code, a required payload and an optional priority,
 * read through the EventBase getters. A null payload is reported and then rejected with a
 * NullPointerException before the object exists, while code and priority may be null.
 */
package app.event2;

import app.support.ErrorLogger;

public final class Event<T> extends EventBase<T> {
    public final Integer code;
    public final T payload;
    public final Priority priority;

    public Event(Integer num, T t, Priority priority) {
        this.code = num;
        if (t != null) {
            this.payload = t;
            this.priority = priority;
            return;
        }
        ErrorLogger.reportNull("Null payload");
        throw null;
    }

    @Override // app.event2.EventBase
    public final Integer getCode() {
        return this.code;
    }

    @Override // app.event2.EventBase
    public final T getPayload() {
        return this.payload;
    }

    @Override // app.event2.EventBase
    public final Priority getPriority() {
        return this.priority;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality accepts any EventBase, not only Event, and compares the other side through its
        // getters. A null code or priority matches only null, and the payload, never null here, is
        // compared with equals.
        if (obj instanceof EventBase) {
            EventBase eventBase = (EventBase) obj;
            Integer num = this.code;
            if (num == null ? eventBase.getCode() == null : num.equals(eventBase.getCode())) {
                if (this.payload.equals(eventBase.getPayload()) && (this.priority == null ? eventBase.getPriority() == null : this.priority.equals(eventBase.getPriority()))) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Two Event instances that are equal by code, payload and priority get equal hashes.
        Integer num = this.code;
        // Folds the code, payload and priority hashes together with the multiplier 1000003. A null
        // code or priority contributes 0.
        return ((((num == null ? 0 : num.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003 ^ (this.priority == null ? 0 : this.priority.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
