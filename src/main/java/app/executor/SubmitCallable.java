/*
 * When called, submits the wrapped callable to the hub's executor inside a CallableTask and
 * returns at once.
 */
package app.executor;

import java.util.concurrent.Callable;

public final class SubmitCallable
        implements Callable
{
    public final ExecutorHub owner;

    public final Callable callable;

    public final ErrorReporter errorHandler;

    public SubmitCallable(final ExecutorHub owner,
            final Callable callable,
            final ErrorReporter errorHandler)
    {
        this.owner = owner;
        this.callable = callable;
        this.errorHandler = errorHandler;
    }

    @Override
    public final Object call()
    {
        // Returns the Future from submit, not the callable's value.
        return owner.executor
                .submit(new CallableTask(0, callable, errorHandler));
    }
}
