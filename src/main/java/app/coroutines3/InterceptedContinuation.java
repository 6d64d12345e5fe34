package app.coroutines3;

import ua.d_2;
import ua.e_2;
import ua.f_2;

public abstract class InterceptedContinuation extends AbstractContinuation {
    private transient d_2<Object> intercepted;
    private final f_2 _context;

    /**
     * Context is borrowed from completion and is null when completion is null.
     */
    public InterceptedContinuation(d_2<Object> completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    public InterceptedContinuation(d_2<Object> completion, f_2 context) {
        super(completion);
        this._context = context;
    }

    @Override
    public f_2 getContext() {
        return this._context;
    }

    /**
     * Computed once and cached. When the context lookup yields null, this continuation stands for
     * itself.
     */
    public final d_2<Object> intercepted() {
        d_2<Object> intercepted = this.intercepted;
        if (intercepted == null) {
            e_2 interceptor = this.getContext().get(e_2.a_2.q);
            if (interceptor != null) {
                intercepted = interceptor.O(this);
            } else {
                intercepted = this;
            }

            this.intercepted = intercepted;
        }

        return intercepted;
    }

    /**
     * Only a distinct wrapper is handed back. Afterwards the field holds UNINTERCEPTED, so a later
     * intercepted() returns that marker instead of recomputing.
     */
    @Override
    public void releaseIntercepted() {
        d_2<Object> intercepted = this.intercepted;
        if (intercepted != null && intercepted != this) {
            this.getContext().get(e_2.a_2.q).N(intercepted);
        }

        this.intercepted = ContinuationMarker.UNINTERCEPTED;
    }
}
