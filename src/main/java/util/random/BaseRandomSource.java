package util.random;

import java.util.Random;

/** A random source that draws from a java.util.Random (the one current for the caller). */
public abstract class BaseRandomSource extends RandomSource {
    /** The Random to draw from now. */
    public abstract Random currentRandom();

    @Override
    public int nextBits(int bits) {
        // The high bits of a random int, as many as asked; 0 bits give 0.
        return (currentRandom().nextInt() >>> (32 - bits)) & (-bits >> 31);
    }

    @Override
    public int nextInt() {
        return currentRandom().nextInt();
    }

    @Override
    public long nextLong() {
        return currentRandom().nextLong();
    }
}
