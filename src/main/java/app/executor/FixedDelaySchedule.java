package app.executor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class FixedDelaySchedule
        implements ScheduledTaskFuture.ScheduleAction
{
    public final ExecutorHub owner;

    public final Runnable task;

    public final long initialDelay;

    public final long delay;

    public final TimeUnit unit;

    public FixedDelaySchedule(final ExecutorHub owner,
            final Runnable task,
            final long initialDelay,
            final long delay,
            final TimeUnit unit)
    {
        this.owner = owner;
        this.task = task;
        this.initialDelay = initialDelay;
        this.delay = delay;
        this.unit = unit;
    }

    /**
     * The delay counts from the end of one hand-off to the next. ForwardingRunnable only queues
     * the task on owner.executor, so it does not wait for the task itself.
     */
    @Override
    public final ScheduledFuture schedule(final ErrorReporter errorHandler)
    {
        return owner.scheduledExecutor
                .scheduleWithFixedDelay(new ForwardingRunnable(
                        owner, task, errorHandler), initialDelay, delay, unit);
    }
}
