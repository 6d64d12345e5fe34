/*
 * Gives a continuation a fixed coroutine context and caches the interceptor-wrapped form of
 * itself. intercepted() builds the wrapper once from the context's ContinuationInterceptor, or
 * uses the continuation itself when no interceptor is present. releaseIntercepted() hands the
 * wrapper back to that interceptor and leaves a completed marker in the cache.
 */
package app.coroutines3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

public abstract class InterceptedContinuation extends BaseContinuationImpl {
    private transient Continuation<Object> intercepted;
    private final CoroutineContext _context;

    public InterceptedContinuation(Continuation<Object> completion) {
        // The context is taken from the completion; a null completion gives a null context.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public InterceptedContinuation(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return this._context;
    }

    public final Continuation<Object> intercepted() {
        Continuation<Object> intercepted = this.intercepted;
        if (intercepted == null) {
            ContinuationInterceptor interceptor = this.getContext().get(ContinuationInterceptor.Key);
            if (interceptor != null) {
                intercepted = interceptor.interceptContinuation(this);
            } else {
                intercepted = this;
            }

            this.intercepted = intercepted;
        }

        return intercepted;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> intercepted = this.intercepted;
        // The wrapper differs from this only when an interceptor made it, and the context is
        // final, so the lookup below finds that same interceptor.
        if (intercepted != null && intercepted != this) {
            this.getContext().get(ContinuationInterceptor.Key).releaseInterceptedContinuation(intercepted);
        }

        this.intercepted = (Continuation) CompletedContinuation.INSTANCE;
    }
}
