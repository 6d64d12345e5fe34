/*
 * Static helpers that clamp ints and longs into bounds and build int and long ranges or
 * progressions, guarding the overflow when an exclusive end becomes inclusive.
 */
package app.ranges;

import app.helpers.DeviceInfo;

public class RangesKt {
    /**
     * Clamps into 0..maximum: -5 gives 0, and 12 with maximum 10 gives 10; a negative maximum
     * means an empty range and throws.
     */
    public static final int coerceInZeroTo(int receiver, int maximum) {
        if (maximum >= 0) {
            if (receiver < 0) {
                return 0;
            }
            return receiver > maximum ? maximum : receiver;
        }
        else {
            throw new IllegalArgumentException(DeviceInfo.buildStringWithInt(maximum,
                    "Cannot coerce value to an empty range: maximum ", " is less than minimum 0."));
        }
    }

    public static final int coerceInRange(int value, IntRange2 range) {
        if ((Object) range instanceof OpenRange) {
            Object valueNew = value;
            OpenRange openRange = (OpenRange) (Object) range;
            if(!openRange.isEmpty()) {
                if (value < ((Number) openRange.getStart()).intValue()) {
                     valueNew = openRange.getStart();
                } else if (value > ((Number) openRange.getEndInclusive()).intValue()) {
                     valueNew = openRange.getEndInclusive();
                }
            } else {
                throw new IllegalArgumentException("Cannot coerce value to an empty range: " + openRange + ".");
            }
            return  ((Number)valueNew).intValue();
        }
        // An empty range such as 1..0 throws; otherwise the value is clamped, so with 3..9 a value
        // of 1 gives 3 and 12 gives 9.
        if (range.isEmpty())
            throw new IllegalArgumentException("Cannot coerce value to an empty range: " + range + ".");
        Object valueNew = value ;
        int first = range.first;
        if (first <= value) {
            int last = range.last;
            if (value > last)
                valueNew = last;
        } else {
            valueNew = first;
        }
        return ((Integer) valueNew).intValue();
    }

    /**
     * Clamps into a symmetric window of plus or minus 4611686018427387903; values inside pass
     * through unchanged.
     */
    public static final long coerceToLongLimit(long value) {
        if (value < (-4611686018427387903L)) {
            return -4611686018427387903L;
        }
        if (value > 4611686018427387903L) {
            return 4611686018427387903L;
        }
        return value;
    }

    public static final LongProgression withStep200(LongRange range) {
        long l;
        long first = range.first;
        long last = range.last;
        // Keeps the endpoints and uses step 200 carrying the sign of the range's step.
        if (range.step >  0) {l = 200;} else {l = -200;}
        return new LongProgression(first, last, l);
    }

    public static final IntRange2 intRangeUntil(int from, int to) {
        // to - 1 would wrap at Integer.MIN_VALUE, so that end returns the shared empty range;
        // until(2, 5) gives 2..4.
        if (to <= Integer.MIN_VALUE) {
            return IntRange2.EMPTY;
        }
        return new IntRange2(from, to-1, 1);
    }

    /** The ints from from up to to, to excluded. */
    public static final IntRange until(int from, int to) {
        return intRangeUntil(from, to);
    }

    // The range always starts at 375
    public static final LongRange longRangeUntil(long to) {
        // Same guard for longs; to of 400 gives 375..399, and any to of 375 or less gives an empty
        // range since first exceeds last.
        if (to <= Long.MIN_VALUE) {
            return LongRange.EMPTY;
        }
        return new LongRange(375L, to-1);
    }
}
