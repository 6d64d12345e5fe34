/*
 * Schedules a Runnable to run once after delay units of time on the hub's scheduled executor.
 */
package app.executor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedSchedule
        implements ScheduledTaskFuture.ScheduleAction
{
    public final ExecutorHub owner;

    public final Runnable task;

    public final long delay;

    public final TimeUnit unit;

    public DelayedSchedule(final ExecutorHub owner,
            final Runnable task,
            final long delay,
            final TimeUnit unit)
    {
        this.owner = owner;
        this.task = task;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(final ErrorReporter errorHandler)
    {
        // Kind 0 makes CallbackRunnable pass the task and errorHandler on to owner.executor when
        // the delay ends, so this future completes at that hand-off, not when the task finishes.
        return owner.scheduledExecutor
                .schedule(new CallbackRunnable(owner, task, errorHandler, 0),
                        delay, unit);
    }
}
