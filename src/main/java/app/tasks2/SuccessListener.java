package app.tasks2;

/**
 * A step that turns the result of the previous future into its own: the previous future calls
 * onComplete with its result, which goes to onSuccess; onSuccess passes this step's own result on
 * with onComplete(null, value), and that ends up in the listener set with setCallback (or the
 * next step set with then).
 */
public abstract class SuccessListener extends Task<Object> implements CompletionListener<Object> {
    private boolean inSuccess;

    public abstract void onSuccess(Object value) throws Exception;

    @Override
    public final void onComplete(Exception error, Object value) {
        // Called from onSuccess (or with an error): this step's own result.
        if (inSuccess || error != null) {
            trySetResult(error, value);
            return;
        }
        // Called by the previous step: its result, to be turned into this step's.
        inSuccess = true;
        try {
            onSuccess(value);
        } catch (Exception e) {
            trySetResult(e, null);
        } finally {
            inSuccess = false;
        }
    }

    public final void setCallback(CompletionListener listener) {
        addListener(listener);
    }
}
