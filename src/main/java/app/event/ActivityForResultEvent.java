/*
 * Immutable value event that pairs an Intent with an int request code. Equality, hashing and text
 * output are all built from these two fields.
 */
package app.event;

import android.content.Intent;

import app.support.KeyUtils;

public final class ActivityForResultEvent {
    public final Intent intent;
    public final int requestCode;
    public ActivityForResultEvent(int identifier, Intent intentObject) {
        this.intent=intentObject;
        this.requestCode=identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityForResultEvent)) return false;
        ActivityForResultEvent other = (ActivityForResultEvent) o;
        // The intent is dereferenced directly, and the comparison is delegated to the Intent's own
        // equals.
        return intent.equals(other.intent) && requestCode == other.requestCode;
    }

    @Override
    public int hashCode() {
        // Equal events hash alike because the same two fields are combined with multiplier 31. For
        // example, an intent hash of 10 with request code 2 gives 10*31+2 = 312.
        return intent.hashCode() * 31 + requestCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ActivityForResultEvent(intent=").append(intent).append(", requestCode=");
        return KeyUtils.appendAndGet(builder, requestCode, ")");
    }
}
