/*
 * Builds threads for an executor. The platform default factory creates each thread around a
 * BackgroundTask that holds this factory and the runnable, and the thread is then renamed.
 */
package app.executor;

import android.os.StrictMode;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates threads named from a prefix and a running count, each running its work through a {@link BackgroundTask}.
 */
public final class NamedThreadFactory
        implements ThreadFactory
{
    public static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public final String namePrefix;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    /**
     * A shared counter, so threads made at the same time still get distinct numbers.
     */
    public final AtomicLong threadCount = new AtomicLong();

    public NamedThreadFactory(String namePrefix,
            int priority,
            StrictMode.ThreadPolicy policy)
    {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadPolicy = policy;
    }

    @Override
    public final Thread newThread(final Runnable runnable)
    {
        final Thread thread = defaultFactory.newThread(new BackgroundTask(
                0, this, runnable));

        // getAndIncrement starts at 0, so the prefix "Io" gives "Io Thread #0" and then "Io Thread
        // #1".
        final String name = namePrefix + " Thread #" + threadCount.getAndIncrement();
        thread.setName(name);

        return thread;
    }
}
