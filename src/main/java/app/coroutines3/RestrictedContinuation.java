package app.coroutines3;

import app.support.ErrorLogger;

import ua.d_2;
import ua.f_2;
import ua.g_2;

public abstract class RestrictedContinuation extends AbstractContinuation {

    /**
     * A completion whose context is not g_2.q is logged and then thrown on.
     */
    public RestrictedContinuation(d_2<Object> completion) {

        super(completion);
        if (completion != null && completion.getContext() != g_2.q) {
            ErrorLogger.log("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    /**
     * Always g_2.q, whatever the completion holds.
     */
    @Override
    public final f_2 getContext() {
        return g_2.q;
    }
}
