package app.tasks2;

/**
 * Generic completion listener for {@link ListenableTask} completion.
 */
public interface CompletionListener<T> {
	/**
	 * A completion event called via {@link TaskFuture}.
	 *
	 * @param ex The exception thrown if a task fails.
	 * @param result The success result if success was achieved.
	 */
	public abstract void onComplete(final Exception ex, final T result);

}
