/*
 * Turns an operation that reports through a callback into a ListenableResult future. getFuture
 * makes a Completer, hands it to the resolver, and returns the Completer's future. The resolver,
 * or code it starts, later calls set, setException or setCancelled. Only the first of these
 * changes the backing ResolvableFuture; later calls return false.
 */
package app.support;

import androidx.concurrent.futures.ResolvableFuture;

import java.util.concurrent.Executor;

/** Turns a callback-style operation into a future: the operation is handed a Completer. */
public final class FutureAdapter {
    private FutureAdapter() {
    }

    /** Starts the operation with the completer; returns a tag that describes it. */
    public interface Resolver {
        Object attachCompleter(Completer completer) throws Exception;
    }

    /** Builds the future and hands resolver its completer. */
    public static ListenableResult<Object> getFuture(Resolver resolver) {
        Completer completer = new Completer();
        try {
            // The tag only describes the operation and does not complete the future.
            Object tag = resolver.attachCompleter(completer);
            if (tag != null) {
                completer.tag = tag;
            }
        } catch (Exception e) {
            // An exception thrown by the resolver fails the returned future instead of reaching
            // the caller.
            completer.setException(e);
        }
        return completer.future;
    }

    /** Completes the future once: with a value, a failure, or a cancellation. */
    public static final class Completer {
        public Object tag;
        public ListenableResult<Object> future = new Result();

        public boolean set(Object value) {
            // The cast holds because future starts as a Result; any other future put in this
            // public field makes these calls throw ClassCastException.
            return ((Result) future).resolvable.set(value);
        }

        public boolean setException(Throwable error) {
            return ((Result) future).resolvable.setException(error);
        }

        public boolean setCancelled() {
            // Cancels through the future itself, so listeners see it as cancelled; true asks for
            // interruption.
            return future.cancel(true);
        }
    }

    private static final class Result implements ListenableResult<Object> {
        /**
         * Every Result method forwards to this one future.
         */
        final ResolvableFuture<Object> resolvable = ResolvableFuture.create();

        @Override
        public void addListener(Runnable listener, Executor executor) {
            resolvable.addListener(listener, executor);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return resolvable.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return resolvable.isCancelled();
        }

        @Override
        public boolean isDone() {
            return resolvable.isDone();
        }

        @Override
        public Object get() throws java.util.concurrent.ExecutionException, InterruptedException {
            return resolvable.get();
        }

        @Override
        public Object get(long timeout, java.util.concurrent.TimeUnit unit) throws java.util.concurrent.ExecutionException, InterruptedException, java.util.concurrent.TimeoutException {
            return resolvable.get(timeout, unit);
        }
    }
}
