package app.rxutil;

/**
 * Terminal signals stored in place of an item by LatestValueSubject: COMPLETE for completion, an
 * ErrorSignal carrying the error otherwise.
 */
public final class Signal {
    public static final Signal COMPLETE = new Signal();

    private Signal() {
    }

    @Override
    public String toString() {
        return "NotificationLite.Complete";
    }

    public static final class ErrorSignal {
        public final Throwable error;

        public ErrorSignal(Throwable error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return "NotificationLite.Error[" + error + "]";
        }
    }
}
