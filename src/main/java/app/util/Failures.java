package app.util;

import java.util.NoSuchElementException;

/**
 * Throws the errors of the copied iterators and of failed argument requirements.
 */
public final class Failures {
    private Failures() {
    }

    /** An iterator was asked for a value past its end. */
    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    /** A failed argument requirement. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
