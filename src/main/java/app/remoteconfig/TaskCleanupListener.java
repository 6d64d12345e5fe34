/*
 * Completion listener that removes a TaskCompletionSource from its PendingTaskQueue once the
 * watched task finishes. The removal holds the queue's taskLock, so concurrent changes to
 * completionSources are serialized. Fields are typed Object so the second constructor can store a
 * SharedState and a synchronized map, but onComplete casts them to the first constructor's types.
 */
package app.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;

import state.SharedState;

import taskqueue.PendingTaskQueue;

public final class TaskCleanupListener implements OnCompleteListener {
    public final Object lock;
    public final Object pending;

    public TaskCleanupListener(PendingTaskQueue pendingTaskQueue, TaskCompletionSource taskCompletionSource) {
        this.lock = pendingTaskQueue;
        this.pending = taskCompletionSource;
    }

    public TaskCleanupListener(SharedState sharedState) {
        this.pending = Collections.synchronizedMap(new HashMap());
        this.lock = sharedState;
    }


    @Override
    public void onComplete(Task task) {
        PendingTaskQueue pendingTaskQueue = (PendingTaskQueue) this.lock;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.pending;
        // The removal runs whether the task succeeded, failed or was cancelled, because onComplete
        // fires for every outcome.
        synchronized (pendingTaskQueue.taskLock) {
            pendingTaskQueue.completionSources.remove(taskCompletionSource);
        }
    }
}
