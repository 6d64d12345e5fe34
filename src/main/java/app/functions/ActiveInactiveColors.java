/*
 * Immutable value pair of an active and an inactive color int, with equality, hashing and text
 * form based on both fields.
 */
package app.functions;

public final class ActiveInactiveColors {
    public final int activeColor;
    public final int inactiveColor;

    public ActiveInactiveColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActiveInactiveColors) {
                ActiveInactiveColors activeInactiveColors = (ActiveInactiveColors) obj;
                // Two instances are equal only when both colors match; null or another class is
                // never equal.
                if (this.activeColor != activeInactiveColors.activeColor || this.inactiveColor != activeInactiveColors.inactiveColor) {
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
        // Computes 31 times the active color plus the inactive one; for example, (1, 2) gives 33.
        // Large values wrap on overflow.
        return (this.activeColor * 31) + this.inactiveColor;
    }

    @Override
    public final String toString() {
        return "ActiveInactiveColors(activeColor=" + this.activeColor + ", inactiveColor=" + this.inactiveColor + ')';
    }
}
