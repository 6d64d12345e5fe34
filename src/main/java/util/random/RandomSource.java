package util.random;

import app.media2.MediaHelpers;
import app.util.Failures;
import java.io.Serializable;
import platform.ModernRandomSource;
import sdk.SdkInfo;

/**
 * Source of random int and long values.
 */
public abstract class RandomSource
{

    public static final DefaultRandom DEFAULT = new DefaultRandom();

    public static final BaseRandomSource delegate;

    static
    {
        // getClass() throws NullPointerException if implementation is null, which makes class
        // initialisation fail.
        app.compat3.PlatformSupport.implementation.getClass();
        // A null sdkInt selects ModernRandomSource.
        Integer api = SdkInfo.Level.sdkInt;
        // SDK levels below 34 use a thread-local java.util.Random
        delegate = api != null && api < 34
            ? new ThreadRandomSource()
            : new ModernRandomSource();
    }

    /**
     * Returns a random int made of the given number of low-order bits.
     */
    public abstract int nextBits(int bits);

    /**
     * Returns a random int between the specified origin (inclusive) and the
     * specified bound (exclusive). An empty range is reported through
     * {@link Failures#fail}.
     */
    public int nextIntInRange(final int origin, final int bound)
    {
        // The return is reached only if Failures.fail returns normally.
        if (bound <= origin)
        {
            Failures.fail(MediaHelpers.rangeErrorMessage(origin, bound));
            return 0;
        }
        // bound - origin can wrap. For example, origin -2^31 and bound 1 give 2^31+1, which wraps
        // to a negative int.
        final int limit = bound - origin;
        // A limit of Integer.MIN_VALUE means a width of exactly 2^31. That case is handled below
        // as a power of two with nextBits(31), and origin + offset wraps back into range.
        if (limit <= 0 && limit != Integer.MIN_VALUE)
        { // the range overflows int, so draw until a value falls inside it
            int result;
            while (origin > (result = nextInt()) || result >= bound);
            return result;
        }
        else
        {
            int offset;
            // For example, limit 8 has 28 leading zeros, so nextBits(3) yields 0..7.
            if ((-limit & limit) == limit) // i.e., limit is a power of 2
                offset = nextBits(31 - Integer.numberOfLeadingZeros(limit));
            else
            { // rejection-based algorithm
                int numerator;
                do
                {
                    // Shifting right by one keeps the value non-negative, so the % below is never
                    // negative.
                    numerator = nextInt() >>> 1;
                    offset = numerator % limit;
                }
                while (limit - 1 + (numerator - offset) < 0);
            }
            return origin + offset;
        }
    }

    /**
     * Returns the next random int.
     */
    public abstract int nextInt();

    /**
     * Returns the next random long.
     */
    public abstract long nextLong();

    /**
     * Returns a random long between the specified origin (inclusive) and the
     * specified bound (exclusive). An empty range is reported through
     * {@link Failures#fail}.
     */
    public long nextLongInRange(final long origin, final long bound)
    {
        if (bound <= origin)
        {
            Failures.fail(MediaHelpers.rangeErrorMessage(origin, bound));
            return 0L;
        }
        final long limit = bound - origin;
        if (limit > 0)
        {
            long offset;
            if ((-limit & limit) == limit) { // i.e., limit is a power of 2
                // For a power of two exactly one half is non-zero. lo covers widths up to 2^31,
                // and hi covers widths of 2^32 and above.
                final int lo = (int) limit, hi = (int) (limit >>> 32);
                final int offsetLo;
                if (lo != 0)
                {
                    offsetLo = nextBits(31 - Integer.numberOfLeadingZeros(lo));
                    // The mask keeps the int as unsigned. At limit 2^31, lo is negative, so
                    // nextBits(31) still gives 0..2^31-1.
                    offset = offsetLo & 0xFFFFFFFFL;
                } else if (hi == 1)
                {
                    // A width of 2^32 needs all 32 bits, which one nextInt() supplies.
                    offsetLo = nextInt();
                    offset = offsetLo & 0xFFFFFFFFL;
                } else
                {
                    int numerator = nextBits(31 - Integer.numberOfLeadingZeros(hi));
                    // For example, limit 2^40 gives hi 256. nextBits(8) fills bits 32..39, and
                    // nextInt() fills the low 32 bits.
                    offset = (((long) numerator) << 32) + (nextInt() & 0xFFFFFFFFL);
                }
            }
            else
            { // rejection-based approach
                long numerator;
                do
                {
                    // The shift keeps numerator non-negative. The loop condition then rejects
                    // draws from the final partial block of limit values.
                    numerator = nextLong() >>> 1;
                    offset = numerator % limit;
                }
                while (limit - 1 + (numerator - offset) < 0);
            }
            return origin + offset;
        }
        else
        { // the range overflows long, so draw until a value falls inside it
            long result;
            while (origin > (result = nextLong()) || result >= bound);
            return result;
        }
    }

    /**
     * Shared instance that forwards to {@link #delegate}.
     */
    public static final class DefaultRandom
            extends RandomSource
            implements Serializable
    {
        @Override
        public final int nextBits(int bits) {
            return delegate.nextBits(bits);
        }

        @Override
        public final int nextInt() {
            return delegate.nextInt();
        }

        @Override
        public final int nextIntInRange(int origin, int bound) {
            return delegate.nextIntInRange(origin, bound);
        }

        @Override
        public final long nextLong() {
            return delegate.nextLong();
        }

        @Override
        public final long nextLongInRange(long origin, long bound) {
            throw null;
        }

        /**
         * Returns a random double between the specified origin (inclusive) and
         * bound (exclusive). An empty range is reported through
         * {@link Failures#fail}.
         */
        public final double nextDoubleInRange(final double origin, final double bound)
        {
            // The static field is read once into a local for the rest of the call.
            final BaseRandomSource delegate = RandomSource.delegate;
            // getClass() throws NullPointerException here if delegate is null.
            delegate.getClass();
            if (bound <= origin)
            {
                Failures.fail(MediaHelpers.rangeErrorMessage(origin, bound));
                return 0.0;
            }

            final double range = bound - origin;
            double result;
            // For example, origin -MAX_VALUE and bound MAX_VALUE give an infinite range, but the
            // halved width is exactly MAX_VALUE. When either end is infinite, the else branch is
            // taken instead.
            if (Double.isInfinite(range)
                && Math.abs(origin) <= Double.MAX_VALUE
                && Math.abs(bound) <= Double.MAX_VALUE)
            { // the width overflows double, so scale half of it and add it twice
                final double halfOffset =
                    (bound / 2. - origin / 2.) * delegate.currentRandom().nextDouble();
                result = origin + halfOffset + halfOffset;
            }
            else
                result = origin + delegate.currentRandom().nextDouble() * range;
            // Rounding in origin + r * range can land on bound. The result is then moved to the
            // nearest double below bound, so bound stays exclusive.
            return result >= bound
                ? Math.nextAfter(
                    bound,
                    Double.NEGATIVE_INFINITY)
                : result;
        }
    }
}
