/*
 * Moves a task from the scheduler thread to the hub's executor, and is used by the fixed-rate and
 * fixed-delay schedules.
 */
package app.executor;

import app.executor.tasks.TaskRunnable;

/**
 * Forward the specified {@link Runnable} to the {@link ExecutorHub#executor}.
 */
public final class ForwardingRunnable
        implements Runnable
{
    public final ExecutorHub owner;

    public final Runnable task;

    public final ErrorReporter errorHandler;

    public ForwardingRunnable(final ExecutorHub owner,
            final Runnable task,
            final ErrorReporter errorHandler)
    {
        this.owner = owner;
        this.task = task;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run()
    {
        // Each run makes a new TaskRunnable around the same task and errorHandler, so every firing
        // is queued on its own.
        owner.executor
                .execute(new TaskRunnable(1, task, errorHandler));
    }
}
