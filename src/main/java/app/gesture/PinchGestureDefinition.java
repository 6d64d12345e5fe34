/*
 * Pinch definition built with a null key; every instance equals every other and hashes to 1237.
 */
package app.gesture;

public final class PinchGestureDefinition extends GestureDefinition {

    protected PinchGestureDefinition() {
        super(null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PinchGestureDefinition)) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 1237;
    }

    @Override
    public final String toString() {
        return "PinchGestureDefinition(quickScale=false)";
    }
}
