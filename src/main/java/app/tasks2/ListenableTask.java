package app.tasks2;

import java.util.concurrent.Future;

/**
 * A task which is listenable for completion.
 */
public interface ListenableTask<T> extends Future<T> {
	/**
	 * Add a {@link CompletionListener} to this task.
	 *
	 * @param listener The listener to add to this task.
	 * @return A listenable future.
	 */
	public abstract TaskFuture addListener(final CompletionListener listener);

}
