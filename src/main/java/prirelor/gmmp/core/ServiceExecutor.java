package prirelor.gmmp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The playback service's worker: one background thread running its tasks in order.
 */
public class ServiceExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MusicServiceTasks");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // shut down: the task is dropped
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
