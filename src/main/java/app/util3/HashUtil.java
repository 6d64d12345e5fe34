package app.util3;

/**
 * One step of a field-by-field hash code: (base + hash of value) * multiplier.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static int combine(int base, int multiplier, Object value) {
        return (base + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
