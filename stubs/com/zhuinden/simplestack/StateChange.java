// Stand-in for simple-stack (com.zhuinden:simple-stack, not served): one change of a Backstack's
// history, from the previous keys to the new keys, with its direction.
package com.zhuinden.simplestack;

import java.util.List;

public final class StateChange {
    public static final int BACKWARD = -1;
    public static final int REPLACE = 0;
    public static final int FORWARD = 1;

    private final Backstack backstack;
    private final History<Object> previousKeys;
    private final History<Object> newKeys;
    private final int direction;

    StateChange(Backstack backstack, List<?> previousKeys, List<?> newKeys, int direction) {
        this.backstack = backstack;
        this.previousKeys = History.from(previousKeys);
        this.newKeys = History.from(newKeys);
        this.direction = direction;
    }

    public Backstack getBackstack() {
        return backstack;
    }

    @SuppressWarnings("unchecked")
    public <T> History<T> getPreviousKeys() {
        return (History<T>) previousKeys;
    }

    @SuppressWarnings("unchecked")
    public <T> History<T> getNewKeys() {
        return (History<T>) newKeys;
    }

    public int getDirection() {
        return direction;
    }

    /** The top of the previous history, or null when the history was empty (the first change). */
    @SuppressWarnings("unchecked")
    public <T> T topPreviousKey() {
        return previousKeys.isEmpty() ? null : (T) previousKeys.top();
    }

    @SuppressWarnings("unchecked")
    public <T> T topNewKey() {
        return (T) newKeys.top();
    }

    public boolean isTopNewKeyEqualToPrevious() {
        Object previous = topPreviousKey();
        return previous != null && previous.equals(topNewKey());
    }
}
