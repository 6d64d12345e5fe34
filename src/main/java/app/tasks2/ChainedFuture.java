package app.tasks2;

import org.json.JSONException;

/**
 * Chain listenable futures together.
 */
public abstract class ChainedFuture<T, F> extends TaskFuture<T> implements CompletionListener<F> {

	/**
	 * Handle the successful result of the preceding task.
	 *
	 * @param result The success result of the preceding task.
	 * @throws JSONException If the result cannot be handled.
	 */
	public abstract void onSuccess(final F result) throws JSONException;

	/**
	 * @inheritDoc
	 */
	@Override
	public final void onComplete(final Exception ex, final F result) {
		// Once cancelled, the upstream result is ignored.
		if(isCancelled()) {
			return;
		}
		else {
			if(ex == null) {
				// Any exception from onSuccess, not only JSONException, becomes this future's
				// failure; on success, onSuccess itself must call trySetResult.
				try {
					onSuccess(result);
				}
				catch(Exception ex2) {
					trySetResult(ex2, null);
				}
			}
			else {
				trySetResult(ex, null);
			}
		}
	}

}
