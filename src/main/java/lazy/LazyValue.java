package lazy;

import java.util.concurrent.Callable;

/** A value worked out on first use; a failure gives null, and is not retried. */
public final class LazyValue {
    private final Callable<?> initializer;
    private boolean done;
    private Object value;

    public LazyValue(Callable<?> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (!done) {
            try {
                value = initializer.call();
            } catch (Throwable e) {
                value = null;
            }
            done = true;
        }
        return value;
    }
}
