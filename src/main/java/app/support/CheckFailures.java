/*
 * Static helpers that each throw one unchecked exception type and never return normally.
 */
package app.support;

/**
 * Throws the errors of the precondition checks.
 */
public final class CheckFailures {
    private CheckFailures() {
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Unlike the other two, this gives the exception no message.
     */
    public static void failState() {
        throw new IllegalStateException();
    }

    public static void failNotNull(String message) {
        throw new NullPointerException(message);
    }
}
