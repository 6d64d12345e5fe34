/*
 * Rotation definition under the fixed key rotation. It has no fields, so every instance compares
 * equal to every other and shares one hash.
 */
package app.gesture;

/**
 * Rotation gesture with a fixed rotation threshold of 0.17.
 */
public final class RotateGestureDefinition extends GestureDefinition {

    public RotateGestureDefinition() {
        super("rotation");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof RotateGestureDefinition) || Double.compare(0.17, 0.17) != 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the 64 bits of 0.17 into an int the same way Double.hashCode does.
        return (int) (Double.doubleToLongBits(0.17) ^ (Double.doubleToLongBits(0.17) >>> 32));
    }

    @Override
    public final String toString() {
        return "RotateGestureDefinition(rotationThreshold=0.17)";
    }
}
