/*
 * Long-press definition whose key, equality and hash all depend only on the finger count.
 */
package app.gesture;

import albumart.search.SearchHelpers;

public final class LongPressGestureDefinition extends GestureDefinition {
    public final int touchCount;

    public LongPressGestureDefinition(int touchCount) {
        // A touch count of 1 gives long_press_1; any other value, including 0 or 3, gives
        // long_press_2.
        super((touchCount == 1) ? "long_press_1" : "long_press_2");
        this.touchCount = touchCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LongPressGestureDefinition) {
                LongPressGestureDefinition longPressGestureDefinition = (LongPressGestureDefinition) obj;
                if (this.touchCount != longPressGestureDefinition.touchCount) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The hash is the touch count itself, which matches equals comparing only that field.
     */
    @Override
    public final int hashCode() {
        return this.touchCount;
    }

    @Override
    public final String toString() {
        return SearchHelpers.appendAndBuild(this.touchCount, ")", new StringBuilder("LongPressGestureDefinition(touchCount="));
    }
}
