package app.scheduling;

/**
 * A unit of work a Scheduler posts to its handler; the same instance is what removes it again.
 */
public final class Task implements Runnable {
    private final Runnable work;

    public Task(Runnable work) {
        this.work = work;
    }

    @Override
    public void run() {
        work.run();
    }
}
