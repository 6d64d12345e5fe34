package app.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The worker threads of the cast media server: the accept loop and one task per connection.
 * shutdownNow ends them all (when the cast session goes); the next submit starts a fresh pool.
 */
public final class TaskQueue {
    public static final TaskQueue instance = new TaskQueue();

    private ExecutorService executor;

    private TaskQueue() {
    }

    public synchronized Future<?> submit(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "cast-server");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor.submit(task);
    }

    /**
     * Stops taking tasks and, when interrupt is set, interrupts the running ones (the accept loop
     * then closes its socket).
     */
    public synchronized void shutdownNow(boolean interrupt) {
        if (executor == null) {
            return;
        }
        if (interrupt) {
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
        executor = null;
    }
}
