/*
 * Delivers a finished future's outcome to a callback. CallbackRunner, run once the future is done,
 * reports either failure or success. getDone reads the value, requiring the future to be done
 * already and rethrowing whatever get throws.
 */
package util.concurrent;

import app.util2.DataUtils;

import base.ToStringHelper;

import db.EntityInsertAdapter;

import failure.FailureAccess;

import java.util.concurrent.ExecutionException;

public final class Futures extends EntityInsertAdapter {

    public static final class CallbackRunner<V> implements Runnable {
        public final TaskFuture future;
        public final Callback<? super V> listener;

        public CallbackRunner(TaskFuture taskFuture, Callback callback) {
            this.future = taskFuture;
            this.listener = callback;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // A future exposing FailureAccess can report its failure directly, skipping get() and
            // its exception wrapping; a null from tryGetFailure falls through to getDone.
            boolean hasFailureAccess = this.future instanceof FailureAccess;
            Callback<? super V> callback = this.listener;
            if (hasFailureAccess) {
                Throwable failure = ((FailureAccess) this.future).tryGetFailure();
                if (failure != null) {
                    callback.onFailure(failure);
                    return;
                }
            }
            Object obj;
            try {
                // ExecutionException is unwrapped so the callback sees the original cause. Other
                // runtime exceptions and errors, including CancellationException from a cancelled
                // future, are passed on unchanged.
                obj = Futures.getDone(this.future);
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e2) {
                callback.onFailure(e2);
                return;
            }
            callback.onSuccess((V) obj);
        }

        @Override // java.lang.Object
        public final String toString() {
            ToStringHelper helper = new ToStringHelper(CallbackRunner.class.getSimpleName());
            ToStringHelper.ValueHolder holder = new ToStringHelper.ValueHolder();
            // Links one value holder for the listener onto the helper's list by hand; the listener
            // is the only value added.
            helper.holderTail.next = holder;
            helper.holderTail = holder;
            holder.value = this.listener;
            return helper.toString();
        }
    }

    /**
     * Throws IllegalStateException if the future is not done yet. Otherwise an
     * InterruptedException is swallowed and get() is retried, and the interrupt flag is restored
     * before returning or rethrowing so that callers still see it.
     */
    public static Object getDone(TaskFuture taskFuture) throws ExecutionException {
        if (taskFuture.isDone()) {
            boolean interrupted = false;
            while (true) {
                try {
                    Object obj = taskFuture.get();
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return obj;
                } catch (InterruptedException ignored) {
                    interrupted = true;
                } catch (Throwable th) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw th;
                }
            }
        } else {
            throw new IllegalStateException(DataUtils.formatTemplate("Future was expected to be done: %s", taskFuture));
        }
    }
}
