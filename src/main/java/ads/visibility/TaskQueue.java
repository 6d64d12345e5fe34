/*
 * Runs pending tasks in order on an executor with one thread. runNext takes the head of pending as
 * current and starts it. Each finished QueuedTask calls runNext again, so pending drains until
 * poll returns null.
 */
package ads.visibility;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskQueue {
    public final ArrayDeque<QueuedTask> pending = new ArrayDeque();
    public QueuedTask current = null;
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public final void runNext() {
        this.current = this.pending.poll();
        QueuedTask queuedTask = this.current;
        if (queuedTask != null) {
            queuedTask.executeOnExecutor(this.executor, new Object[0]);
        }
    }
}
