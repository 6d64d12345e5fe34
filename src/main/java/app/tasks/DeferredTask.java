package app.tasks;

/** Work handed on to run later, once. */
public final class DeferredTask {
    private Runnable work;

    public DeferredTask(Runnable work) {
        this.work = work;
    }

    /** Runs the task's work if it has not run yet. */
    public static void execute(DeferredTask task) {
        Runnable work = task.work;
        task.work = null;
        if (work != null) {
            work.run();
        }
    }
}
