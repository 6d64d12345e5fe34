/*
 * Schedules a Runnable to repeat at a fixed rate on the hub's scheduled executor, with each run
 * handed to the hub's executor through ForwardingRunnable.
 */
package app.executor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class FixedRateSchedule
        implements ScheduledTaskFuture.ScheduleAction
{
    public final ExecutorHub owner;

    public final Runnable task;

    public final long initialDelay;

    public final long period;

    public final TimeUnit unit;

    public FixedRateSchedule(final ExecutorHub owner,
            final Runnable task,
            final long initialDelay,
            final long period,
            final TimeUnit unit)
    {
        this.owner = owner;
        this.task = task;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(final ErrorReporter errorHandler)
    {
        // Periods count from start to start, so initialDelay 0 and period 5 fire at 0, 5 and 10.
        // Each firing only queues the task, so runs keep being queued even when earlier ones are
        // unfinished.
        return owner.scheduledExecutor
                .scheduleAtFixedRate(new ForwardingRunnable(
                        owner, task, errorHandler),
                        initialDelay, period, unit);
    }
}
