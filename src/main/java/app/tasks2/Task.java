package app.tasks2;

/** A future fed by a running operation; cancelling it stops the operation (onCancelled). */
public abstract class Task<T> extends TaskFuture<T> {
    /** Hands this task's result on to the next step. */
    public final void then(SuccessListener next) {
        addListener(next);
    }

    /** Called when the task is cancelled. */
    public void onCancelled() {
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        boolean cancelled = super.cancel(mayInterruptIfRunning);
        if (cancelled) {
            onCancelled();
        }
        return cancelled;
    }
}
