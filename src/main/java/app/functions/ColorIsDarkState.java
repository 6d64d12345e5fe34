/*
 * Immutable value pair of a color int and whether it counts as dark, compared and hashed on both
 * fields.
 */
package app.functions;

public final class ColorIsDarkState {
    public final int color;
    public final boolean isDark;

    public ColorIsDarkState(int color, boolean isDark) {
        this.color = color;
        this.isDark = isDark;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ColorIsDarkState) {
                ColorIsDarkState colorIsDarkState = (ColorIsDarkState) obj;
                if (this.color != colorIsDarkState.color || this.isDark != colorIsDarkState.isDark) {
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
        // Uses 1231 for true and 1237 for false, the values Boolean.hashCode gives; for example,
        // color 2 with isDark true gives 62 + 1231 = 1293.
        return (this.color * 31) + (this.isDark ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "ColorIsDarkState(color=" + this.color + ", isDark=" + this.isDark + ')';
    }
}
