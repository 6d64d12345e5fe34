/*
 * Base for queued AsyncTasks: finishing clears the queue's current task and starts the next one,
 * so an override of onPostExecute must call super.
 */
package ads.visibility;

import android.os.AsyncTask;

public abstract class QueuedTask
extends AsyncTask<Object, Void, String> {
    public final Host host;
    public TaskQueue queue;

    public QueuedTask(Host host) {
        this.host = host;
    }

    @Override
    public void onPostExecute(String result) {
        TaskQueue queue = this.queue;
        if (queue != null) {
            queue.current = null;
            queue.runNext();
        }
    }

    public static interface Host {
    }
}
