package app.threads;

import app.changelog.SongFilter;

import java.util.ArrayDeque;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

/**
 * A thread's own work queue. A thread waiting on a TaskFuture runs the work posted here in the
 * meantime, so work that completes the future on that same thread can still run. semIn is released
 * once per posted task (and when the awaited future completes).
 */
public final class LocalExecutor implements Executor {
    /** Every thread's executor, weakly keyed; lock it when going through the values. */
    public static final WeakHashMap<Thread, LocalExecutor> executors = new WeakHashMap<>();

    /** The waiter of the future this thread is waiting on, or null. */
    public SongFilter specialSongFilter;
    public final Semaphore semIn = new Semaphore(0);

    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    /** The executor of the thread, made on first use. */
    public static LocalExecutor forThread(Thread thread) {
        synchronized (executors) {
            LocalExecutor executor = executors.get(thread);
            if (executor == null) {
                executor = new LocalExecutor();
                executors.put(thread, executor);
            }
            return executor;
        }
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.addLast(task);
        }
        semIn.release();
    }

    /** The next posted task, or null when none is waiting. */
    public Runnable remove() {
        synchronized (queue) {
            return queue.pollFirst();
        }
    }
}
