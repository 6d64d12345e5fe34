/*
 * Shared error helpers for the rx2 classes. It holds the TERMINATED marker that ErrorCollector
 * stores to mark a finished stream, helpers that throw NullPointerException with a fixed suffix,
 * and wrapOrThrow for passing on checked failures.
 */
package app.rx2;

public final class ExceptionHelper {
    public static final TerminatedException TERMINATED;

    static {
        TERMINATED = new TerminatedException("No further exceptions");
    }

    public static NullPointerException nullPointer(String message) {
        return new NullPointerException(message.concat(" Null values are generally not allowed in 3.x operators and sources."));
    }

    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw nullPointer(message);
        }
    }

    /**
     * Errors are thrown directly; runtime exceptions are returned unchanged and checked ones are
     * wrapped, so the caller throws what comes back.
     */
    public static RuntimeException wrapOrThrow(Throwable throwable) {
        if (throwable instanceof Error) {
            throw (Error)throwable;
        }
        if (throwable instanceof RuntimeException) {
            return (RuntimeException)throwable;
        }
        return new RuntimeException(throwable);
    }

    public static final class TerminatedException extends Throwable {
        public TerminatedException(String message) {
            super(message);
        }

        /**
         * Returning this skips stack-trace capture for the shared marker, which ErrorCollector
         * compares by identity.
         */
        @Override
        public final Throwable fillInStackTrace() {
            return this;
        }
    }

}
