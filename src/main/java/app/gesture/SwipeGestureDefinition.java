/*
 * Swipe definition holding a finger count and a bitmask of allowed directions; the registry merges
 * masks for the same finger count.
 */
package app.gesture;

import albumart.search.SearchHelpers;

public final class SwipeGestureDefinition extends GestureDefinition {
    /**
     * int: Number of fingers (1 or 2).
     */
    public final int touchCount;

    /**
     * Int flags: 2=Right, 4=Left, 8=Up, 16=Down
     */
    public final int direction;

    public SwipeGestureDefinition(int touchCount, int direction) {
        // The key depends only on the finger count, so all one-finger swipes share swipe_1. A
        // touch count other than 1 gives swipe_2.
        super((touchCount == 1) ? "swipe_1" : "swipe_2");
        this.touchCount = touchCount;
        this.direction = direction;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SwipeGestureDefinition) {
                SwipeGestureDefinition swipeGestureDefinition = (SwipeGestureDefinition) obj;
                // Equal only when both the count and the whole mask match; masks 10 and 2 differ
                // even though they share the right bit.
                if (this.touchCount != swipeGestureDefinition.touchCount || this.direction != swipeGestureDefinition.direction) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For touchCount 1 and direction 10 the hash is 31 + 10 = 41.
        return (this.touchCount * 31) + this.direction;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("SwipeGestureDefinition(touchCount=");
        stringBuilder.append(this.touchCount);
        stringBuilder.append(", direction=");
        return SearchHelpers.appendAndBuild(this.direction, ")", stringBuilder);
    }
}
