package errors;

import app.util3.DebugLog;

import io.reactivex.rxjava3.functions.Consumer;

/** The shared error consumer of subscriptions: an error is logged, not thrown. */
public final class ErrorConsumer implements Consumer<Object> {
    @Override
    public void accept(Object error) {
        Throwable throwable = (Throwable) error;
        DebugLog.logErrorWithCause("ErrorConsumer", throwable.getMessage(), throwable);
    }
}
