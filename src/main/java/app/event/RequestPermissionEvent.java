/*
 * Immutable event that pairs a list of permission names with a CallbackDispatcher handler.
 * Equality, hashing and text output are built from both fields.
 */
package app.event;

import java.util.List;

import app.library.CallbackDispatcher;

public final class RequestPermissionEvent {
    public final List<String> permissions;

    public final CallbackDispatcher handler;

    /**
     * Accepts a raw List and assigns it unchecked to List<String>, so the element types are not
     * checked at this point.
     */
    public RequestPermissionEvent(
            List p,
            CallbackDispatcher h
    ) {
        this.permissions = p;
        this.handler=h;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RequestPermissionEvent)) return false;
        RequestPermissionEvent other = (RequestPermissionEvent) o;
        return permissions.equals(other.permissions) && handler.equals(other.handler);
    }

    @Override
    public int hashCode() {
        // For example, a list hash of 7 with a handler hash of 3 gives 7*31+3 = 220.
        return permissions.hashCode() * 31 + handler.hashCode();
    }

    @Override
    public String toString() {
        return "RequestPermissionEvent(permissions=" + permissions + ", handler=" + handler + ")";
    }
}
