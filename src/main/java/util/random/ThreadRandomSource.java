package util.random;

import java.util.Random;

/**
 * Supplies a {@link Random} held separately for each thread.
 */
public final class ThreadRandomSource extends BaseRandomSource
{
    /**
     * One holder per source. Threads calling currentRandom() never share a Random instance.
     */
    public final ThreadRandomHolder holder = new ThreadRandomHolder();

    @Override
    public final Random currentRandom() {
        return holder.get();
    }
}
