package app.callbacks2;

/** Holds a runnable to run once (DeferredRunnable kind 3 runs it and clears it). */
public final class PendingRunnableHolder {
    public Runnable runnable;

    public PendingRunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }
}
