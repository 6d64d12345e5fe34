package exceptions;

/**
 * The change log resource is not well formed.
 */
public class ChangeLogException extends Exception {
    public ChangeLogException(String message) {
        super(message);
    }
}
