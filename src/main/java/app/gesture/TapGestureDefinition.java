/*
 * Tap definition combining finger count and tap count; the two values choose one of four registry
 * keys.
 */
package app.gesture;

import albumart.search.SearchHelpers;

public final class TapGestureDefinition extends GestureDefinition {
    /**
     * int: Number of fingers (1 or 2).
     */
    public final int touchCount;

    /**
     * int: 1 = single tap, 2 = double tap.
     */
    public final int tapCount;

    public TapGestureDefinition(int touchCount, int tapCount) {
        // A tapCount of 1 selects single and any other value selects double; a touchCount of 1
        // selects _1 and any other value selects _2. For example, (2, 1) gives tap_single_2 and
        // (1, 3) gives tap_double_1.
        super(tapCount == 1 ?
                touchCount == 1 ? "tap_single_1" : "tap_single_2" :
                touchCount == 1 ? "tap_double_1" : "tap_double_2");
        this.touchCount = touchCount;
        this.tapCount = tapCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TapGestureDefinition) {
                TapGestureDefinition tapGestureDefinition = (TapGestureDefinition) obj;
                // Both counts must match, which mirrors the two fields that decide the key.
                if (this.touchCount != tapGestureDefinition.touchCount || this.tapCount != tapGestureDefinition.tapCount) {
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
        // For touchCount 1 and tapCount 2 the hash is 31 + 2 = 33.
        return (this.touchCount * 31) + this.tapCount;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("TapGestureDefinition(touchCount=");
        stringBuilder.append(this.touchCount);
        stringBuilder.append(", tapCount=");
        return SearchHelpers.appendAndBuild(this.tapCount, ")", stringBuilder);
    }
}
