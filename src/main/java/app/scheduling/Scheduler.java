package app.scheduling;

import android.os.Handler;

/**
 * Runs tasks on the thread of its handler; a pending task is cancelled by removing it from the
 * handler.
 */
public final class Scheduler {
    public final Handler handler;

    public Scheduler(Handler handler) {
        this.handler = handler;
    }
}
