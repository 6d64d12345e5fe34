package app.coroutines3;

import app.support.ErrorLogger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class RestrictedContinuation extends BaseContinuationImpl {

    /**
     * A completion whose context is not EmptyCoroutineContext.INSTANCE is logged and then thrown on.
     */
    public RestrictedContinuation(Continuation<Object> completion) {

        super(completion);
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            ErrorLogger.log("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    /**
     * Always EmptyCoroutineContext.INSTANCE, whatever the completion holds.
     */
    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
