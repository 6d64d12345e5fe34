package app.rxcoroutine;

import app.functions.Callback;

/** Hands values from a coroutine to an rx subscriber. */
public final class RxBridge {
    private RxBridge() {
    }

    /** A subscriber that values are handed to. */
    public static class Subscriber {
        /** A subscriber's handler for one callback: passes each value it is given on. */
        public static final class Handler {
            public final Subscriber subscriber;
            public final Callback callback;

            public Handler(Subscriber subscriber, Callback callback) {
                this.subscriber = subscriber;
                this.callback = callback;
            }

            public Object handle(Object value) {
                return callback.invoke(value);
            }
        }
    }
}
