/*
 * Pan definition with the fixed key pan and no fields, so every instance is interchangeable.
 */
package app.gesture;

/**
 * Pan gesture: continuous two-finger drag.
 */
public final class PanGestureDefinition extends GestureDefinition {

    public PanGestureDefinition() {
        super("pan");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PanGestureDefinition)) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash is consistent with equals treating all instances as equal.
        return 64;
    }

    @Override
    public final String toString() {
        return "PanGestureDefinition(minTouchCount=2, maxTouchCount=2)";
    }
}
