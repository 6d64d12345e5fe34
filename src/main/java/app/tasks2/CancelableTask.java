package app.tasks2;

/**
 * A helper class for tasks that can be canceled.
 */
public class CancelableTask implements HandlerSettable {
	/** The handler to handle the cancel, if any. */
	public TaskFuture handler;

	/** The cancelled condition. */
	public boolean cancelled;
	/** The done condition. */
	public boolean done;

	// Creates a task that is already sealed as done.
	static {
		new CancelableTask() {
			@Override
			public final HandlerSettable setHandler(final TaskFuture handler) {
				setCancelHandler(handler);
				return this;
			}
		}.trySeal();
	}

	/**
	 * Create an object capable of being canceled.
	 */
	public CancelableTask() {
		super();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public HandlerSettable setHandler(final TaskFuture handler) {
		setCancelHandler(handler);
		return this;
	}

	/**
	 * Cancel this task.
	 *
	 * @param mayInterruptIfRunning Not used.
	 * @return If this cancellation may happen.
	 */
	public boolean cancel(final boolean mayInterruptIfRunning) {
		return doCancel();
	}

	/**
	 * Set the handler to handle the cancel.
	 *
	 * @param h The handler to set as the cancel action.
	 * @return This object for chaining purposes.
	 */
	public CancelableTask setCancelHandler(final TaskFuture h) {
		// Once done, a new handler is ignored; sealing also drops any handler already set.
		synchronized(this) {
			if(!done) {
				handler = h;
			}
		}

		return this;
	}

	/**
	 * Returns whether this task, or the handler attached to it,
	 * has been canceled.
	 *
	 * @return If this behaved as though it was canceled.
	 */
	public final boolean isCancelled() {
		// Counts as cancelled if this task was cancelled or if its attached handler reports
		// cancelled.
		synchronized(this) {
			if(cancelled) {
				return true;
			}
			else if(handler != null) {
				return handler.isCancelled();
			}
		}

		return false;
	}

	/**
	 * Execute the cancellation based on the rules of cancellation. A
	 * task can be cancelled if it has not already been completed.
	 *
	 * @return If this cancellation may happen.
	 */
	public boolean doCancel() {
		// Should cancel?
		TaskFuture h = null;
		// Flags change under the lock, but the handler's cancel and onCancelled run after it is
		// released, so no outside code is called while this lock is held.
		synchronized(this) {
			if(done) {
				// Cannot cancel.
				return false;
			}
			if(cancelled) {
				// Already handled.
				return true;
			}

			cancelled = true;

			h = handler;
			// Cleared so the handler is cancelled at most once.
			handler = null;
		}

		if(h != null) {
			h.doCancel();
		}
		onCancelled();

		return true;
	}

	/**
	 * Triggered action for when this task is actually canceled.
	 */
	public void onCancelled() {

	}

	/**
	 * Try to seal and make done.
	 *
	 * @return If sealing was success or not.
	 * If this is false, the task could have been canceled.
	 */
	public final boolean trySeal() {
		// Cancelled and done exclude each other: a cancelled task cannot seal, and a done one
		// cannot cancel. Sealing an already-done task still returns true.
		synchronized(this) {
			if(cancelled) {
				// Could not seal.
				return false;
			}
			else if(!done) {
				done = true;
				// Don't need handler any longer.
				handler = null;
			}
		}

		return true;
	}

	/**
	 * Return if it is done or not.
	 *
	 * @return if it is done.
	 */
	public final boolean isDone() {
		return done;
	}
}
