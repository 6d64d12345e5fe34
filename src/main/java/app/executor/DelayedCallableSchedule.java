/*
 * Schedules a Callable once after a delay on the hub's scheduled executor, wrapped in a
 * SubmitCallable that moves the work to the hub's main executor.
 */
package app.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedCallableSchedule
        implements ScheduledTaskFuture.ScheduleAction
{
    public final ExecutorHub owner;

    public final Callable callable;

    public final long delay;

    public final TimeUnit unit;

    public DelayedCallableSchedule(final ExecutorHub owner,
            final Callable callable,
            final long delay,
            final TimeUnit unit)
    {
        this.owner = owner;
        this.callable = callable;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(final ErrorReporter errorHandler)
    {
        // The returned future completes with the Future from that submission, not with the
        // callable's own result, so a caller has to wait twice to get the value.
        return owner.scheduledExecutor
                .schedule(new SubmitCallable(owner, callable, errorHandler),
                        delay, unit);
    }
}
