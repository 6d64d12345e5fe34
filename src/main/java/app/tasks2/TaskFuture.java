package app.tasks2;

import app.changelog.SongFilter;

import java.util.Collection;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.threads.LocalExecutor;

/**
 * A task listener which is a future.
 */
public class TaskFuture<T> extends CancelableTask implements ListenableTask {
	/** The result of the task future, if any. */
	public T result;
	/** The exception result of the task future, if any. */
	public Exception exception;

	/** The waiters for this task. */
	public SongFilter waiters;
	/** The listener for this task. */
	public CompletionListener<T> listener;

	/**
	 * Create a TaskFuture.
	 */
	public TaskFuture() {
		super();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final HandlerSettable setHandler(final TaskFuture handler) {
		// The handler's cancellation is reported as this task's own, and cancelling this task
		// cancels the handler too.
		super.setCancelHandler(handler);
		return this;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final TaskFuture addListener(final CompletionListener listener) {
		setListener(listener);
		return this;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final CancelableTask setCancelHandler(final TaskFuture h) {
		super.setCancelHandler(h);
		return this;
	}

	/**
	 * Waits if necessary for the computation to complete, and then
	 * retrieves its result.
	 *
	 * @return the computed result
	 * @throws ExecutionException if the computation threw an
	 * exception or was cancelled
	 * @throws InterruptedException if the current thread was interrupted
	 * while waiting
	 */
	@Override
	public final T get() throws InterruptedException,
	ExecutionException {
		// Blocks, but keeps the thread busy: while waiting it runs tasks queued on this thread's
		// LocalExecutor, so work that would complete this future on the same thread still gets to
		// run.
		SongFilter waiter = null;
		Semaphore semaphore = null;
		// Wait for complete condition.
		synchronized (this) {
			if (isCancelled() || isDone()) {
				// Result is already determined already.
				return reportResult();
			}

			// One shared waiter per pending result; its semaphore starts at zero and gets enough
			// permits on completion for every waiter.
			if(waiters == null) {
				waiters = new SongFilter();
				waiters.source = new Semaphore(0);
			}

			waiter = waiters;
			semaphore = (Semaphore)waiter.source;
		}

		// Execute and wait for this to complete.
		LocalExecutor exec = LocalExecutor.forThread(Thread.currentThread());
		SongFilter on = exec.specialSongFilter;
		// Marks this thread as waiting on this future so releaseWaiters can wake it through semIn;
		// restored in finally so nested get() calls see their own waiter.
		exec.specialSongFilter = waiter;
		Semaphore semIn = exec.semIn;
		try {
			// Try acquire until it is acquired.
			// This lets the local executor do as much work as possible in an attempt to complete this.
			if(!semaphore.tryAcquire()) {
				while(true) {
					Runnable task = exec.remove();
					if(task == null) {
						// Nothing to run: block until new work or a completion wakes us, taking
						// all available permits (at least one) so the loop does not spin on stale
						// wakeups.
						semIn.acquire(Math.max(1, semIn.availablePermits()));
						if(semaphore.tryAcquire()) {
							break;
						}
					}
					else {
						task.run();
					}
				}
			}
		}
		finally {
			exec.specialSongFilter = on;
		}

		// Acquired means it is complete.
		return reportResult();
	}

	/**
	 * Waits if necessary for at most the given time for the
	 * computation to complete, the retrieves its result, if available.
	 *
	 * @param timeout the maximum time to wait
	 * @param unit the time unit of the timeout argument
	 * @return the computed result
	 * @throws ExecutionException if the computation threw an
	 * exception or was cancelled
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 * @throws TimeoutException if the wait timed out
	 */
	@Override
	public final T get(final long timeout, final TimeUnit unit) throws InterruptedException,
	ExecutionException, TimeoutException {
		SongFilter waiter = null;
		Semaphore semaphore = null;
		// Wait for complete condition.
		synchronized (this) {
			if (isCancelled() || isDone()) {
				// Result is already determined already.
				return reportResult();
			}

			if(waiters == null) {
				waiters = new SongFilter();
				waiters.source = new Semaphore(0);
			}

			waiter = waiters;
			semaphore = (Semaphore)waiter.source;
		}

		// Converted to milliseconds, so a sub-millisecond timeout becomes 0; for example, 500
		// microseconds gives 0 ms.
		long timeoutMil = TimeUnit.MILLISECONDS.convert(timeout, unit);

		// Execute and wait for this to complete.
		LocalExecutor exec = LocalExecutor.forThread(Thread.currentThread());
		SongFilter on = exec.specialSongFilter;
		exec.specialSongFilter = waiter;
		Semaphore semIn = exec.semIn;
		try {
			// Try acquire until it is acquired.
			// This lets the local executor do as much work as possible in an attempt to complete this.
			if(!semaphore.tryAcquire()) {
				long before = System.currentTimeMillis();
				while(true) {
					// Do work if actual work can be done.
					Runnable task = exec.remove();
					if(task != null) {
						task.run();
						continue;
					}

					// Each blocking wait uses only the time remaining of the timeout.
					long remaining = timeoutMil - (System.currentTimeMillis() - before);
					if(!semIn.tryAcquire(Math.max(1, semIn.availablePermits()), Math.max(0, remaining), TimeUnit.MILLISECONDS)) {
						throw new TimeoutException();
					}
					if(semaphore.tryAcquire()) {
						// Semaphore was acquired.
						break;
					}
					// Example: with a 100 ms timeout, a wake at 60 ms without completion waits
					// again; a wake at 110 ms throws here.
					if(System.currentTimeMillis() - before >= timeoutMil) {
						// Total of timeout has been reached without acquiring on the semaphore.
						throw new TimeoutException();
					}
				}
			}
		}
		finally {
			exec.specialSongFilter = on;
		}

		// Acquired means it is complete.
		return reportResult();
	}

	// Throws the stored exception, or returns the result.
	public final T reportResult() throws ExecutionException {
		// doCancel stores a CancellationException, so get() after cancellation throws
		// ExecutionException wrapping it.
		if(exception != null) {
			throw new ExecutionException(exception);
		}
		else if(isCancelled()) {
			throw new ExecutionException(new CancellationException());
		}
		else {
			return result;
		}
	}

	// Notify the listener without any synchronized condition.
	public final void notifyListener(final CompletionListener<T> listener) {
		if(listener != null) {
			listener.onComplete(exception, result);
		}
	}

	// Release waiters on this object.
	// This should be a synchronized block.
	public final void releaseWaiters() {
		// Callers hold this task's lock, and the executor map lock is taken inside it; keep that
		// order wherever both locks are needed.
		if(waiters != null) {
			// Release the local semaphore.
			Semaphore sem = (Semaphore)waiters.source;
			sem.release(Integer.MAX_VALUE);

			// Release all threads which were waiting on this action to occur.
			WeakHashMap<Thread, LocalExecutor> pool = LocalExecutor.executors;
			// Need to sync on the map first!
			synchronized(pool) {
				// Notify all threads.
				Collection<LocalExecutor> threads = pool.values();
				for(LocalExecutor exec: threads) {
					SongFilter queue = exec.specialSongFilter;
					if(queue == waiters) {
						exec.semIn.release();
					}
				}
			}

			waiters = null;
		}
	}

	public final void setListener(final CompletionListener listener) {
		CompletionListener<T> lis = null;
		synchronized(this) {
			// Set listener for when complete.
			this.listener = listener;

			// A listener added after completion is called at once on the caller's thread. Only one
			// listener is kept, so a new one replaces any pending one.
			boolean complete = isDone() || isCancelled();
			if(complete) {
				// Already complete, callback.
				lis = this.listener;

				// Clean up.
				this.listener = null;
			}
		}

		// Callback outside of synchronization.
		notifyListener(lis);
	}

	public final boolean trySetResult(final Exception ex, final T result) {
		CompletionListener<T> lis = null;
		synchronized(this) {
			// Sealing settles the race with cancel: whichever of trySetResult and doCancel gets
			// here first wins. trySeal also returns true on a task already done, so that case is
			// checked first.
			if(isDone() || !trySeal()) {
				// Already cancelled or completed.
				return false;
			}
			this.result = result;
			this.exception = ex;

			// Notify the latch waiters that we are done.
			releaseWaiters();

			// Execute the callback.
			lis = listener;

			// Clean up.
			listener = null;
		}

		// The call should be executed outside of a synchronized condition.
		notifyListener(lis);

		return true;
	}

	@Override
	public final boolean doCancel() {
		// Fails once sealed. The handler's cancel and onCancelled run before the exception is
		// stored below.
		if(!super.doCancel()) {
			// Could not cancel.
			return false;
		}

		// Set the result as a CancellationException.
		CompletionListener<T> lis = null;
		synchronized (this) {
			this.exception = new CancellationException();

			// Notify the latch waiters that we are done.
			releaseWaiters();

			// Execute the callback.
			lis = listener;

			// Clean up.
			listener = null;
		}

		// The call should be executed outside of a synchronized condition.
		notifyListener(lis);

		// Canceled.
		return true;
	}

	/**
	 * Chain a {@link ChainedFuture} onto this task. The future takes this
	 * task as its cancel handler and is notified with this task's result.
	 *
	 * @param future The future to then call.
	 * @return The future after the add.
	 */
	public final CompletionListener then(ChainedFuture future) {
		// Once this task is its handler, the chained future cancels this task when it is cancelled
		// and reports cancelled while this task is.
		future.setHandler(this);

		// Set after the handler so that, if this task is already complete, the chained future is
		// notified at once; this replaces any earlier listener.
		setListener(future);

		return future;
	}
}
