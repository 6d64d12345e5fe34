package platform;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import util.random.BaseRandomSource;

/** Draws from the platform's per-thread random generator. */
public final class ModernRandomSource extends BaseRandomSource {
    @Override
    public Random currentRandom() {
        return ThreadLocalRandom.current();
    }
}
