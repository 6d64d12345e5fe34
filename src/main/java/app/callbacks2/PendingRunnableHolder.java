package app.callbacks2;

/** Holds a runnable to run once (DeferredRunnable kind 3 runs it and clears it). */
public final class PendingRunnableHolder {
    public Runnable r;

    public PendingRunnableHolder(Runnable r) {
        this.r = r;
    }
}
